/*
 * Reads STATISTICAL_PROCEDURES rows into ProcedureDTO objects: all rows, all rows for one
 * reference year, or one row by code and year. The year and code lookups rely on inherited query
 * helpers and buildObject. readAllProcedures walks the result set itself with the same column
 * mapping and manages its own connection. Only readAllProcedures passes failures on to the caller.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcedureDAO extends AbstractDAO<ProcedureDTO>{
	private static String READ_ALL_QUERY = "SELECT * FROM STATISTICAL_PROCEDURES";

	public ProcedureDAO() {
		super("STATISTICAL_PROCEDURES");
	}
	
	/**
	 * getInt reports an SQL NULL in any of the numeric columns as 0.
	 */
	public ProcedureDTO buildObject(ResultSet resultSet){
		ProcedureDTO dto = new ProcedureDTO();
		try {
			dto.setId(new Integer(resultSet.getInt("ID")));
			dto.setCode(new Integer(resultSet.getInt("ST_PROC_CODE")));
			dto.setDescription(resultSet.getString("ST_PROC_DESCRIPTION"));
			dto.setType(new Integer(resultSet.getInt("ST_PROC_TYPE")));
			dto.setYear(new Integer(resultSet.getInt("ST_PROC_REF_YEAR")));
		} catch (SQLException e) {
		}
		return dto;
	}
	
	/**
	 * Although the method declares SQLException, a failure is only logged, and null is returned in
	 * place of a list.
	 */
	public List<ProcedureDTO> selectAllByYear(int year) throws SQLException{
		List<ProcedureDTO> dto = null;
		try {
			dto = selectAllCustomQuery("SELECT * FROM STATISTICAL_PROCEDURES WHERE ST_PROC_REF_YEAR="+year);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		return dto;
	}
	
	/**
	 * A code that is not a number makes toNumericLiteral throw; that error is logged and null is
	 * returned.
	 */
	public ProcedureDTO selectByCode(String code, Integer year){
		ProcedureDTO dto = null;
		try {
			dto = selectCustomQuery("SELECT * FROM STATISTICAL_PROCEDURES WHERE ST_PROC_CODE="+toNumericLiteral(code) + " and st_proc_ref_year = " + year);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		return dto;
	}
	
	/**
	 * Trims, checks and normalises the code before it goes into the SQL, so " 12 " becomes 12 and
	 * null becomes NULL; non-numeric text raises an SQLException.
	 */
	private static String toNumericLiteral(String value) throws SQLException {
		if (value == null) {
			return "NULL";
		}
		try {
			return new java.math.BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException ex) {
			throw new SQLException("Invalid numeric value: " + value);
		}
	}
	
	/**
	 * The error message is held until the connection has been closed and is then rethrown; an
	 * empty table gives an empty list, not null.
	 */
	public List<ProcedureDTO> readAllProcedures() throws SQLException{
		List<ProcedureDTO> result = new ArrayList<ProcedureDTO>();
		String error = null;
		
		try {
			startDBConnection();
			statement = iomConnection.createStatement();
			resultSet = statement.executeQuery(READ_ALL_QUERY);
			while(resultSet.next()) {
				ProcedureDTO proc = new ProcedureDTO();
				proc.setId(new Integer(resultSet.getInt("ID")));
				proc.setType(new Integer(resultSet.getInt("ST_PROC_TYPE")));
				proc.setCode(new Integer(resultSet.getInt("ST_PROC_CODE")));
				proc.setYear(new Integer(resultSet.getInt("ST_PROC_REF_YEAR")));
				proc.setDescription(resultSet.getString("ST_PROC_DESCRIPTION"));
				result.add(proc);
			}
			
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
			error = ex.getMessage();
		} finally {
			try{
				stopDBConnection();
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
				throw new SQLException(ex.getMessage());
			}
		}
		
		if (error != null) {
			throw new SQLException(error);
		}
		
		return result;
	}
	
}
