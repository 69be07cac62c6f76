package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeliveryTermDAO
        extends AbstractDAO<DeliveryTermDTO> {
    
    public DeliveryTermDAO() {
        super("TOD_CODES");
    }

    public DeliveryTermDTO selectByCode(String code) {
        DeliveryTermDTO dto = null;
        try {
            // single quotes are doubled to keep the value inside the SQL literal
            String escapedCode = (code == null ? null : code.replace("'", "''"));
            dto = selectCustomQuery("SELECT * FROM TOD_CODES WHERE CODE='"+escapedCode+"'");
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
    
    @Override
    public DeliveryTermDTO buildObject(
            ResultSet resultSet) {
        DeliveryTermDTO dto = new DeliveryTermDTO();
        try {
        	dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setCode(resultSet.getString("CODE"));
            dto.setDescription(resultSet.getString("DESCRIPTION"));
            dto.setYear(resultSet.getInt("YEAR"));
        } catch (SQLException e) {
        }
        return dto;
    }

    /**
     * Reads every delivery term row of the given year, ordered by CODE. The year is bound as a
     * parameter; an empty year gives an empty list.
     */
    public java.util.List<DeliveryTermDTO> readAllDeliveryTerms(int year) throws SQLException {
        java.util.List<DeliveryTermDTO> result = new java.util.ArrayList<DeliveryTermDTO>();
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement("SELECT * FROM TOD_CODES WHERE YEAR=? ORDER BY CODE");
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
