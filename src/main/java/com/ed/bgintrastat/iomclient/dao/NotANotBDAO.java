/*
 * Looks up pairings between not_a_codes and not_b_codes, held per year in not_a_codes_not_b_codes,
 * and returns each pairing as one NotANotBDTO with both ids, codes and descriptions. All queries
 * share the same join and column aliases, which buildObject reads back, and differ only in the
 * conditions appended to the query text. The lookup methods log query failures rather than
 * throwing them.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotANotBDAO extends AbstractDAO<NotANotBDTO> {
	
	/**
	 * The text ends with "and year = " so the caller appends the year directly, as selectAllNotAB
	 * does.
	 */
	public static final String SELECT_ALL_QUERY = "" + 
			"select notab.not_a_codes_id as AID, nota.code as ACODE, nota.description as ADESCR, " + 
			"notab.not_b_codes_id as BID, notb.code as BCODE, notb.description as BDESCR " + 
			"from not_a_codes nota, not_b_codes notb, not_a_codes_not_b_codes notab " + 
			"where nota.id = notab.not_a_codes_id " + 
			"and notb.id = notab.not_b_codes_id " + 
			"and year = ";
	/**
	 * The text ends with a space, and every condition appended to it starts with "and", so the
	 * extended SQL stays valid.
	 */
	private static final String SELECT_BY_ID_QUERY = "" + 
			"select notab.not_a_codes_id as AID, nota.code as ACODE, nota.description as ADESCR, " + 
			"notab.not_b_codes_id as BID, notb.code as BCODE, notb.description as BDESCR " + 
			"from not_a_codes nota, not_b_codes notb, not_a_codes_not_b_codes notab " + 
			"where nota.id = notab.not_a_codes_id " + 
			"and notb.id = notab.not_b_codes_id ";
	
	
	public NotANotBDAO() {
		// No table name is passed because every query here is written out in full.
		super("");
	}
	
	public NotANotBDTO buildObject(ResultSet resultSet) {
		NotANotBDTO dto = new NotANotBDTO();
		try {
			dto.setNotAId(new Integer(resultSet.getInt("AID")));
			dto.setNotACode(resultSet.getString("ACODE"));
			dto.setNotADescription(resultSet.getString("ADESCR"));
			dto.setNotBId(new Integer(resultSet.getInt("BID")));
			dto.setNotBCode(resultSet.getString("BCODE"));
			dto.setNotBDescription(resultSet.getString("BDESCR"));
		} catch (SQLException e) {
		}
		
		return dto;
	}
	
	/**
	 * The B value is first converted with getBCodeFromFormat using the A code, and both codes then
	 * go in as numeric literals. On any SQLException, including a non-numeric code, the error is
	 * logged and a new empty NotANotBDTO is returned.
	 */
	public NotANotBDTO selectByCode(String aCode, String bValue, Integer year) {
		NotANotBDTO dto = new NotANotBDTO();
		
		String bCode = NotANotBDTO.getBCodeFromFormat(aCode, bValue);
		try {
			String sql = SELECT_BY_ID_QUERY + "and nota.code = " + toNumericLiteral(aCode) + " and notb.code = " + toNumericLiteral(bCode) + " and notab.year = "+year;
			dto = selectCustomQuery(sql);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		return dto;
	}
	
	/**
	 * Trims, checks and normalises a code before it goes into the SQL, so " 07 " becomes 7 and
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
	 * toString is called on both ids, so neither may be null; a query failure is logged and an
	 * empty NotANotBDTO is returned.
	 */
	public NotANotBDTO selectNotABById(Integer aId, Integer bId) {
		NotANotBDTO dto = new NotANotBDTO();
		
		String sql = SELECT_BY_ID_QUERY + 
				" and nota.id = " + aId.toString() + " and notb.id = " + bId.toString();
		try {
			dto = selectCustomQuery(sql);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		return dto;
	}

	/**
	 * The year is appended to the shared query text; when the query fails, null is returned
	 * instead of a list.
	 */
	public List<NotANotBDTO> selectAllNotAB(int year) {
		List<NotANotBDTO> result = null;
		try {
			result = selectAllCustomQuery(SELECT_ALL_QUERY + year);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		
		return result;
	}
	
}
