package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommodityCodeDAO 
        extends AbstractDAO<CommodityCodeDTO> {
    
    /** Logger location */
    private final static Logger log = Logger.getLogger(CommodityCodeDAO.class.getName());
    
    /** Start of the text search query */
    private static String SEARCH_PRE_TEXT_QUERY = "SELECT * FROM COMMODITY_CODES WHERE ";
    
    /** Query for the favourite codes of an operator */
    private static String SEARCH_FAVOURITES_QUERY = ("SELECT CC.ID" +
        " AS ID, CC.CODE AS CODE, CC.DESCRIPTION AS DESCRIPTION, CC.YEAR" +
        " AS YEAR, CC.SUPPLEMENTARY_UNIT AS SUPPLEMENTARY_UNIT, CC.ACTIVE" +
        " AS ACTIVE FROM COMMODITY_CODES CC, FAVOUR_COMM_CODES FAV WHERE" +
        " CC.ID = FAV.COMMODITY_CODES_ID AND CC.ACTIVE=TRUE" +
        " AND FAV.INTRASTAT_OPERATORS_ID=");
    
    /** Query for inserting a new commodity code */
    private static String WRITE_NEW_QUERY = "INSERT INTO "
    		+ "COMMODITY_CODES (CODE, DESCRIPTION, YEAR, SUPPLEMENTARY_UNIT, "
    		+ "ACTIVE, ID) VALUES (?,?,?,?,?,?)";

    /** Query for updating an existing commodity code */
    private static String WRITE_UPDATE_QUERY = "UPDATE "
    		+ "COMMODITY_CODES SET CODE=?, DESCRIPTION=?,"
    		+ " YEAR=?, SUPPLEMENTARY_UNIT=?, ACTIVE=?"
    		+ " WHERE ID=?";
    
    /** A query for finding the max ID in the database*/
    private String MAX_COMMODITY_ID_QUERY = ("SELECT MAX(ID) AS MAX_ID FROM COMMODITY_CODES");

    /** Variable loc */
    private Locale loc;
    
    public CommodityCodeDAO() {
        super("COMMODITY_CODES");
        loc = Locale.getDefault();
    }
    
    /**
     * Custom implementation
     */
    @Override
    public CommodityCodeDTO buildObject(
            ResultSet resultSet) {
        CommodityCodeDTO dto = new CommodityCodeDTO();
        try {
        	dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setCode(resultSet.getString("CODE"));
            dto.setDescription(resultSet.getString("DESCRIPTION"));
            dto.setDate(getDateFromYear(resultSet.getInt("YEAR")));
            dto.setSupplementaryUnit(resultSet.getString("SUPPLEMENTARY_UNIT"));
            dto.setActive(resultSet.getBoolean("ACTIVE"));            
        } catch (SQLException e) {
        }
        return dto;
    }
    
    /**
     * Returns true if there are any entries for a given year
     * and activity status
     * @param year the year of the comm. codes
     * @param active status to search for
     * @return true if results are found
     */
    public boolean existsForYear(int year, boolean active) {
        boolean result = false;
        try {
            List<CommodityCodeDTO> list = selectAll("YEAR="+year+" AND ACTIVE="+active);
            if (list != null && list.size() > 0) {
                result = true;
            }
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return result;
    }
    
    /**
     * Returns true if there are any entries for a given year,
     * the code of the given record and activity status
     * @param year the year of the comm. codes
     * @param id the id of the record whose code is searched
     * @param active status to search for
     * @return true if results are found
     */
    public boolean existsForYearAndCode(int year, int id, boolean active) {
        boolean result = false;
        try {
        	CommodityCodeDTO dto = selectById(id);
            List<CommodityCodeDTO> list = selectAll("YEAR="+year+" AND CODE='"+escapeSql(dto.getCode())+"' AND ACTIVE="+active);
            if (list != null && list.size() > 0) {
                result = true;
            }
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return result;
    }
    
    /**
     * Returns a list of entries of commodity codes for a given year
     * @param year to filter
     * @param active status to search for
     * @return list of matching code
     */
    public List<CommodityCodeDTO> selectAllForYear(int year, boolean active) {
        List<CommodityCodeDTO> list = null;
        try {
            list = selectAll("YEAR="+year+" AND ACTIVE="+active);
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return list;
    }
    
    /**
     * Returns a first match of a commodity code by code
     * @param code to filter
     * @return the commodity code matching the search
     */
    public CommodityCodeDTO selectByCode(String code) {
    	CommodityCodeDTO dto = null;
        try {
            dto = selectCustomQuery("SELECT * FROM COMMODITY_CODES "
            		+ "WHERE ACTIVE=TRUE AND CODE='"+escapeSql(code)+"'");
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
    
    /**
     * Returns a first match of a commodity code by code and year
     * @param code to filter
     * @param year to filter
     * @return the commodity code matching the search
     */
    public CommodityCodeDTO selectByCodeAndYear(String code, int year) {
    	CommodityCodeDTO dto = null;
        try {
            dto = selectCustomQuery("SELECT * FROM COMMODITY_CODES "
            		+ "WHERE ACTIVE=TRUE AND CODE='"+escapeSql(code)+"' AND YEAR ="+year);
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
    
    /**
     * Updates a list of search results adding their hierarchy descriptions, etc.
     * @param inputResult search results
     * @param year of the commodity codes
     * @return modified search results
     */
    private List<CommodityCodeDTO> getCommodityCodesWithHierarchy(List<CommodityCodeDTO> inputResult, int year) {
    	// loop through all search results
    	// for each result go and search if all children are added
    	// if not, add them all
    	// finally, set the descriptions for all children from the cache
    	
    	
        String  c4 = null, 
                c6 = null, 
                text4 = null, 
                text6 = null, 
                hierarchy = null, 
                extendedDescription = null;
        
        /** Variable result */
        List<CommodityCodeDTO> result = new ArrayList<CommodityCodeDTO>(); 
        
        /** Variable hierarchyCache */
        Map<String, String> hierarchyCache = new HashMap<String,String>();
        CommodityCodeDTO temp = null;
        
        // First, make sure all important children are added in the results
        int i = 0;
        for (CommodityCodeDTO cc : inputResult) {
        	if (cc.getCode().length() == 4 || cc.getCode().length() == 6) {
        		// in case of 4-digit or 6-digit, all its children have to be in the results as well
        		// otherwise - add them
                List<CommodityCodeDTO> list = null;
                try {
                    list = selectAllCustomQuery(
                      "SELECT * FROM COMMODITY_CODES "
                      + "WHERE ACTIVE=TRUE AND CODE LIKE '"+escapeSql(cc.getCode())+"%' AND YEAR="+year);
                } catch (SQLException ex) {
                    log.log(Level.SEVERE, ex.getMessage());
                }
                if (list != null) {
                    for (int j=0; j<list.size(); j++) {
                    	CommodityCodeDTO ccdto = list.get(j);
                        if (!inputResult.contains(ccdto) && !containsCode(result, ccdto.getCode()) && ccdto.getCode().length() == 8) {
                            result.add(ccdto);
                        }
                    }
                }
        	} else if (cc.getCode().length() == 8) {
                result.add(cc);
        	}
        }
        
        // Second: go and add hierarchies in the cache and descriptions
        i = 0;
        for (CommodityCodeDTO cc : result) {
        	if (cc.getCode().length() == 8) {
        		c4 = cc.getCode().substring(0, 4);
        		c6 = cc.getCode().substring(0, 6);
        		text4 = null;
        		text6 = null;
	            // 4 digit code
	            if (hierarchyCache.get(c4)==null) {
	                temp = null;
	                try {
	                    temp = selectCustomQuery(
	                      "SELECT * FROM COMMODITY_CODES "
	                      + "WHERE ACTIVE=TRUE AND CODE='"+escapeSql(c4)+"' AND YEAR="+year);
	                } catch (SQLException ex) {
	                    log.log(Level.SEVERE, ex.getMessage());
	                }
	                if (temp==null) {
	                    log.log(Level.SEVERE, String.format("%s for year %d is null", c4, year));
	                } else {
	                    hierarchyCache.put(c4, temp.getDescription());
	                    text4 = temp.getDescription();
	                }
	            } else {
	                text4 = hierarchyCache.get(c4);
	            }        	
        		
	            // 6 digit code
	            if (hierarchyCache.get(c6)==null) {
	                temp = null;
	                try {
	                    temp = selectCustomQuery(
	                      "SELECT * FROM COMMODITY_CODES "
	                      + "WHERE ACTIVE=TRUE AND CODE='"+escapeSql(c6)+"' AND YEAR="+year);
	                } catch (SQLException ex) {
	                    log.log(Level.SEVERE, ex.getMessage());
	                }
	                if (temp==null) {
	                    log.log(Level.SEVERE, String.format("%s for year %d is null", c6, year));
	                } else {
	                    hierarchyCache.put(c6, temp.getDescription());
	                    text6 = temp.getDescription();
	                }
	            } else {
	                text6 = hierarchyCache.get(c6);
	            }
	            
	            // write description pieces
	            if (text4 == null) {
	                text4 = ""; 
	            }
	            if (text6 == null) {
	                text6 = ""; 
	            }
	            
	            // finally create the hierarchy and description and add them
	            hierarchy = ("<b>"+c4+"</b> "+text4+"<br>"
	                                +"<b>"+c6+"</b> "+text6+"<br>"
	                                +"<b>"+cc.getCode()+"</b> ");
	            extendedDescription = ((text4.length()>0?text4+"<br/>" : "")
	                                    +(text6.length()>0?text6+"<br/>" : "")
	                                    +cc.getDescription());

	            result.get(i).setHierarchy(hierarchy);
	            result.get(i).setExtendedDescription(extendedDescription);
        	}
            i++;
        }
        
        // clean the cache
        hierarchyCache = null;
        // finally return the updated result
        return result;
    }
    
    /**
     * Method searchWithText
     * Adds the hierarchy to the search result
     * @param input CommodityCodeSearchCriteriaDTO
     * @return List<CommodityCodeDTO>
     * @throws SQLException
     */
    public List<CommodityCodeDTO> 
            searchWithText(
                    CommodityCodeSearchCriteriaDTO input) 
                            throws SQLException {
        /** Variable result */
        List<CommodityCodeDTO> result = new ArrayList<CommodityCodeDTO>();       
        CommodityCodeDTO code = new CommodityCodeDTO();
        String sql = createSearchQuery(input);
        
        String error = null;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(sql);
            while (resultSet.next()) {
                code = new CommodityCodeDTO();
                code.setId(new Integer(resultSet.getInt("ID")));
                code.setCode(resultSet.getString("CODE"));
                code.setDescription(resultSet.getString("DESCRIPTION"));
                code.setDate(getDateFromYear(resultSet.getInt("YEAR")));
                code.setSupplementaryUnit(resultSet.getString("SUPPLEMENTARY_UNIT"));
                code.setActive(resultSet.getBoolean("ACTIVE")); 
                result.add(code);
            }
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        
        return getCommodityCodesWithHierarchy(result, input.getYear());
    }
    
    /**
     * Method searchFavouriteCodes
     * Adds the hierarchy to the search result
     * @param operatorId Integer
     * @param refYear int
     * @return List<CommodityCodeDTO>
     * @throws SQLException
     */
    public List<CommodityCodeDTO>
        searchFavouriteCodes(
            Integer operatorId,
            int refYear) throws SQLException {
        List<CommodityCodeDTO> result = new ArrayList<CommodityCodeDTO>();       
        CommodityCodeDTO code = new CommodityCodeDTO();
        String sql = null;
        
        sql = SEARCH_FAVOURITES_QUERY + operatorId + " AND FAV.YEAR = " + refYear;
        
        String error = null;
        int year = 0;
        try {
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(sql);
            while (resultSet.next()) {
                code = new CommodityCodeDTO();
                code.setId(new Integer(resultSet.getInt("ID")));
                code.setCode(resultSet.getString("CODE"));
                code.setDescription(resultSet.getString("DESCRIPTION"));
                year = resultSet.getInt("YEAR");
                code.setDate(getDateFromYear(year));
                code.setSupplementaryUnit(resultSet.getString("SUPPLEMENTARY_UNIT"));
                code.setActive(resultSet.getBoolean("ACTIVE"));           
                result.add(code);
            }
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        
        return getCommodityCodesWithHierarchy(result, year);
    }
    
    /**
     * Builds the SQL query for a search by text or category
     * @param input the search criteria
     * @return the SQL query
     * @throws SQLException
     */
    private String createSearchQuery(
            CommodityCodeSearchCriteriaDTO input) throws SQLException {
        /** Variable buffer */
        StringBuffer buffer = new StringBuffer(SEARCH_PRE_TEXT_QUERY);
        if (!input.getValue().trim().equals("*")) {
            
            // add year condition
            buffer.append("YEAR="); 
            buffer.append(input.getYear());
            buffer.append(" AND ");
            
            /* Search by text */
            if (input.isFreeTextType()) {
                if (input.isFreeTextSearchOne()) {
                    String [] words = input.getValue().trim().split("\\s+");
                    for (int i=0; i<words.length; i++) {
                        if (words[i].trim().length()>0 || words.length == 1) {
                            buffer.append(i == 0 ? "(LOWER(DESCRIPTION) LIKE '%" : "LOWER(DESCRIPTION) LIKE '%");
                            buffer.append(escapeSql(words[i].toLowerCase()));
                            buffer.append(i == words.length - 1 ? "%')" : "%'");
                            if (i!=(words.length-1))
                                buffer.append(" OR ");
                        }
                    }
                } else if (input.isFreeTextSearchAll()) {
                    String [] words = input.getValue().trim().split("\\s+");
                    for (int i=0; i<words.length; i++) {
                        buffer.append("LOWER(DESCRIPTION) LIKE '%");
                        buffer.append(escapeSql(words[i].toLowerCase()));
                        buffer.append("%'");
                        if (i!=(words.length-1))
                            buffer.append(" AND ");
                    }
                } else if (input.isFreeTextSearchExact()) {
                    buffer.append("LOWER(DESCRIPTION) LIKE '%");
                    buffer.append(escapeSql(input.getValue().trim().toLowerCase()));
                    buffer.append("%'");
                }
            } else if (input.isCategoryType()) {
                buffer.append("CODE LIKE '");
                buffer.append(escapeSql(input.getValue().trim()));
                buffer.append("%'");
            }
            
        // search by wildcard '*'
        } else {
            buffer.append("YEAR="); 
            buffer.append(input.getYear());
        }

        return buffer.toString();
    }
    
    /**
     * Doubles single quotes so a value can be put into an SQL string literal
     * @param value the raw value, may be null
     * @return the escaped value, or null
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns true if the list holds an entry with the given code
     * @param list the list to look in
     * @param code the code to look for
     * @return true if found
     */
    private static boolean containsCode(List<CommodityCodeDTO> list, String code) {
        for (CommodityCodeDTO dto : list) {
            if (code != null && code.equals(dto.getCode())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Method returns a date date from a year, but
     * always with January 1st.
     * @param year the year for which a date should be
     * returned
     * @return a date within that year, but always
     * with Jan 1st.
     */
    private Date getDateFromYear(int year) {
        Calendar cal = new GregorianCalendar(year, 0, 1);
        return cal.getTime();
    }
    
    /**
     * Returns the year of a date
     * @param date the date
     * @return the year of the date
     */
    private int getYearFromDate(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
    
    /**
     * Method writeNewCommodity
     * @param dto CommodityCodeDTO
     * @return the id of the new record
     * @throws SQLException
     */
    public Integer writeNewCommodity(
    				CommodityCodeDTO dto) throws SQLException {
    	Integer maxId = new Integer(selectInsresId().intValue()+1);
        writeCommodity(dto, WRITE_NEW_QUERY, maxId);
        return maxId;
    }
    
    /**
     * Method writeUpdateCommodity
     * @param dto CommodityCodeDTO
     * @throws SQLException
     */
    public void writeUpdateCommodity(
    				CommodityCodeDTO dto) throws SQLException {
        writeCommodity(dto, WRITE_UPDATE_QUERY, dto.getId());
    }

    
    /**
     * Method writeCommodity
     * @param dto CommodityCodeDTO
     * @param query String
     * @param recordId Integer
     * @throws SQLException
     */
    private void writeCommodity(
    				CommodityCodeDTO dto, 
    				String query,
    				Integer recordId)
                    throws SQLException {
        String error = null;
    	try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement(query);
            preparedStatement.setString(1, dto.getCode());
            preparedStatement.setString(2, dto.getDescription());
            preparedStatement.setInt(3, getYearFromDate(dto.getDate()));
            preparedStatement.setString(4, dto.getSupplementaryUnit());
            preparedStatement.setBoolean(5, dto.getActive());
            preparedStatement.setInt(6, recordId);
            preparedStatement.executeUpdate();
        } catch (SQLException ex) {
            error = ex.getMessage();
            log.log(Level.SEVERE, ex.getMessage());
        } catch (Exception ex) {
            error = ex.getMessage();
            log.log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
    	
    }

    /**
     * Method getAllYears
     * @return List<Integer>
     */
    public List<Integer> getAllYears() {
        List<Integer> years = new ArrayList<Integer>();
        String query = "SELECT DISTINCT(YEAR) FROM COMMODITY_CODES";
        try {
            years = selectAllObjectCustomQuery(query);
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }
        return years;
    }
    
    /**
     * Method selectInsresId
     * @return the max ID in the table
     * @throws SQLException
     */
    public Integer selectInsresId() throws SQLException {
        String sql = MAX_COMMODITY_ID_QUERY;
        String error = null;
        Integer id = null;
        try {
            
            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(sql);
            
            resultSet.next();
            id = new Integer(resultSet.getInt("MAX_ID"));
        } catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        } finally {
            try {
                stopDBConnection();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        if (error != null) {
            throw new SQLException(error);
        }
        return id;
    }
}
