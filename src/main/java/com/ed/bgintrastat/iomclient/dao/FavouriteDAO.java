/*
 * Stores and removes operator favourite commodity codes in FAVOUR_COMM_CODES, one row per
 * operator, commodity code and year. Every write or delete opens a connection with
 * startDBConnection, uses the inherited iomConnection and statement fields, and closes it in a
 * finally block. Any SQL error is kept and rethrown as a new SQLException only after the
 * connection is closed. insertCodesToNewYear copies last year's favourites into the current year
 * through isExistFromYear and writeNewFavourFromNewYear, and that second method inserts only codes
 * that CommodityCodeDAO reports for the target year.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access object for FAVOUR_COMM_CODES table.
 */
public class FavouriteDAO extends AbstractDAO<FavouriteDTO> {
    
    private static final Logger log = Logger.getLogger(FavouriteDAO.class.getName());
    private static final String WRITE_NEW_FAVOUR_QUERY = 
            "INSERT INTO FAVOUR_COMM_CODES (INTRASTAT_OPERATORS_ID, COMMODITY_CODES_ID, YEAR) VALUES (?, ?, ?)";
    /**
     * Selects the column list without a WHERE clause, and isExistFromYear appends its own filter
     * to it.
     */
    private static final String SELECT_All_LAST_YEAR_FAVOUR_QUERY =
            "SELECT INTRASTAT_OPERATORS_ID, COMMODITY_CODES_ID, YEAR  FROM FAVOUR_COMM_CODES";
    
    public FavouriteDAO() {
        // The table name goes to AbstractDAO, which selectAll builds its queries from.
        super("FAVOUR_COMM_CODES");
    }
    
    public void writeNewFavour(FavouriteDTO fav, int year) throws SQLException {
        // The duplicate check ignores the year, so a pair already saved for any year is skipped
        // silently and no exception is raised.
        if(!exists(fav.getOperatorID(), fav.getCommodityId())) { // the same favour should not written more than once in the database
            String error = null;
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(WRITE_NEW_FAVOUR_QUERY);
                preparedStatement.setInt(1, fav.getOperatorID());
                preparedStatement.setInt(2, fav.getCommodityId());
                preparedStatement.setInt(3, year);
                preparedStatement.executeUpdate();
            } catch(SQLException ex) {
                // The message is kept so the connection can close before it is rethrown below. If
                // closing fails as well, that exception is thrown from the finally block and this
                // one is lost.
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch(SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
            if(error != null) throw new SQLException(error);
        }
    }
    
    /**
     * Returns true only when the commodity code exists for the target year and the insert
     * succeeded. The any-year duplicate check used by writeNewFavour is skipped here, because the
     * same pair is meant to appear again under a new year.
     */
    public boolean writeNewFavourFromNewYear(FavouriteDTO fav, int year) throws SQLException {
        CommodityCodeDAO ccDao = new CommodityCodeDAO();
        boolean result = false;
        // The third argument is passed as true, and what it selects is decided inside
        // CommodityCodeDAO.
        result = ccDao.existsForYearAndCode(year, fav.getCommodityId(), true);
        if(result) {
            String error = null;
            try {
                startDBConnection();
                preparedStatement = iomConnection.prepareStatement(WRITE_NEW_FAVOUR_QUERY);
                preparedStatement.setInt(1, fav.getOperatorID());
                preparedStatement.setInt(2, fav.getCommodityId());
                preparedStatement.setInt(3, year);
                preparedStatement.executeUpdate();
            } catch(SQLException ex) {
                error = ex.getMessage();
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            } finally {
                try {
                    stopDBConnection();
                } catch(SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    throw new SQLException(ex.getMessage());
                }
            }
            if(error != null) throw new SQLException(error);
        }
        return result;
    }

    /**
     * Year comes from the system clock, so with year Y it reads rows with YEAR = Y-1 and writes
     * them with YEAR = Y.
     */
    public boolean insertCodesToNewYear() throws SQLException {
        boolean result = false;
        String error = null;
        GregorianCalendar now = new GregorianCalendar();
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        int lastYear = year - 1;
        try {
            // selectAll takes the condition text as a WHERE filter, the same way exists uses it.
            List<FavouriteDTO> favs = selectAll("YEAR = " + Integer.valueOf(lastYear));
            for (FavouriteDTO fav : favs) {
                FavouriteDTO newFav = new FavouriteDTO();
                newFav.setCommodityId(fav.getCommodityId());
                newFav.setOperatorID(fav.getOperatorID());
                // Pairs already present for the current year are skipped, so running this twice
                // adds no duplicate rows.
                if (!isExistFromYear(fav.getOperatorID(), fav.getCommodityId(), year)) {
                    // result holds the outcome of the last write attempted. With no rows from last
                    // year, or all of them already copied, it stays false.
                    result = writeNewFavourFromNewYear(newFav, year);
                }
            }
        } catch(SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        if(error != null) throw new SQLException(error);
        return result;
    }
    
    public void deleteFavour(FavouriteDTO fav) throws SQLException {
        String query = "DELETE FROM FAVOUR_COMM_CODES WHERE INTRASTAT_OPERATORS_ID=" + fav.getOperatorID() 
                + " AND COMMODITY_CODES_ID=" + fav.getCommodityId();
        // With a null year, the pair is deleted from every year. With a year set, only that year's
        // row is removed.
        if(fav.getYear() != null) query += " AND YEAR=" + fav.getYear();
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            statement.executeUpdate(query);
        } catch(SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch(SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if(error != null) throw new SQLException(error);
    }
    
    public void deleteFavoursForOperator(Integer operatorId) throws SQLException {
        // Deletes the operator's favourites for all years at once.
        String query = "DELETE FROM FAVOUR_COMM_CODES WHERE INTRASTAT_OPERATORS_ID=" + operatorId;
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            statement.executeUpdate(query);
        } catch(SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch(SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if(error != null) throw new SQLException(error);
    }
    
    // checks if there is already favour with a given operator and commodity codes in any year
    private boolean exists(Integer operatorId, Integer commodityId) {
        boolean result = false;
        List<FavouriteDTO> favs = null;
        try {
            // A query failure is logged and leaves favs null, so the pair counts as not existing
            // and writeNewFavour goes on to insert.
            favs = selectAll("INTRASTAT_OPERATORS_ID=" + operatorId + " AND COMMODITY_CODES_ID=" + commodityId);
        } catch(SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        if(favs != null && favs.size() > 0) result = true;
        return result;
    }
    
    /**
     * True only when a row matches operator, commodity and year. A query error is logged and gives
     * false, which lets insertCodesToNewYear try the insert.
     */
    private boolean isExistFromYear(Integer operatorId, Integer commodityId, Integer year) {
        String error = null;
        boolean result = false;
        String sql = SELECT_All_LAST_YEAR_FAVOUR_QUERY 
                + " WHERE INTRASTAT_OPERATORS_ID = " + operatorId 
                + " AND COMMODITY_CODES_ID = " + commodityId
                + " AND YEAR = " + year;
        FavouriteDTO fav = null;
        try {
            // A non-null result from selectCustomQuery means at least one matching row was mapped.
            fav = selectCustomQuery(sql);
            if (fav != null)
                result = true;
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        return result;
    }
        
    @Override
    public FavouriteDTO buildObject(ResultSet resultSet) {
        FavouriteDTO dto = new FavouriteDTO();
        try {
            dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setOperatorID(resultSet.getInt("INTRASTAT_OPERATORS_ID"));
            dto.setCommodityId(resultSet.getInt("COMMODITY_CODES_ID"));
            dto.setYear(resultSet.getInt("YEAR"));
        } catch(SQLException ex) {}
        return dto;
    }

}
