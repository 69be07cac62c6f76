/*
 * Looks up rows of the TOD_CODES table by code and maps each row to a DeliveryTermDTO through
 * buildObject, which the inherited query helpers call.
 */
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
            // Filters on code alone, with no year, so if several rows share a code the inherited
            // helper decides which one comes back; an SQLException is logged and null returned.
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
            // YEAR is read with getInt, so a NULL column becomes 0 here.
            dto.setYear(resultSet.getInt("YEAR"));
        } catch (SQLException e) {
        }
        return dto;
    }
}
