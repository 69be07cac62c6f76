package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.CountryDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CountryDAO
        extends AbstractDAO<CountryDTO> {
    
    public CountryDAO() {
        super("COUNTRIES");
    }

    public CountryDTO selectByCodeAndYear(String code, int year) {
        CountryDTO dto = null;
        try {
            // single quotes are doubled to keep the value inside the SQL literal
            String escapedCode = (code == null ? null : code.replace("'", "''"));
            dto = selectCustomQuery("SELECT * FROM COUNTRIES WHERE CODE='"+escapedCode+"' AND YEAR="+year);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
    
    @Override
    public CountryDTO buildObject(
            ResultSet resultSet) {
        CountryDTO dto = new CountryDTO();
        try {
        	dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setCode(resultSet.getString("CODE"));
            dto.setDescription(resultSet.getString("DESCRIPTION"));
            dto.setYear(new Integer(resultSet.getString("YEAR")));
        } catch (SQLException e) {
        }
        return dto;
    }

    /**
     * Reads every country row of the given year, ordered by CODE. The year is bound as a
     * parameter; an empty year gives an empty list.
     */
    public java.util.List<CountryDTO> readAllCountries(int year) throws SQLException {
        java.util.List<CountryDTO> result = new java.util.ArrayList<CountryDTO>();
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement("SELECT * FROM COUNTRIES WHERE YEAR=? ORDER BY CODE");
            preparedStatement.setInt(1, year);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                result.add(buildObject(resultSet));
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return result;
    }
}
