/*
 * Reads rows of the COUNTRIES table: each lookup builds an SQL string for the inherited query
 * helpers, which turn every row into a CountryDTO through buildObject.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.CountryDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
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
            // Matches code and year together; an SQLException is only logged, so null means either
            // no row or a failed query.
            dto = selectCustomQuery("SELECT * FROM COUNTRIES WHERE CODE='"+escapedCode+"' AND YEAR="+year);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
    
    /**
     * The partner countries of the year (the member states, and XI), ordered by code.
     */
    public List<CountryDTO> selectPartnersForYear(int year) throws SQLException {
        return selectAllForYear(year, " AND PARTNER=TRUE");
    }

    @Override
    public CountryDTO buildObject(
            ResultSet resultSet) {
        CountryDTO dto = new CountryDTO();
        // A failing column read is swallowed, leaving the DTO partly filled.
        try {
        	dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setCode(resultSet.getString("CODE"));
            dto.setDescription(resultSet.getString("DESCRIPTION"));
            // YEAR is read as text and parsed, so a NULL or non-numeric value throws
            // NumberFormatException, which the catch below does not stop.
            dto.setYear(new Integer(resultSet.getString("YEAR")));
        } catch (SQLException e) {
        }
        return dto;
    }
}
