/*
 * Stores and reads INSRES rows, each linked to a declaration by DECLARATION_ID, and the
 * per-transaction error rows in INSRES_TRANSACTIONS that point back at an INSRES row. writeResult
 * first picks the next ID as the current maximum plus one and inserts the INSRES row with it. It
 * then inserts one INSRES_TRANSACTIONS row per transaction error carrying that same ID. Each read
 * or write opens its own connection with startDBConnection and closes it in a finally block,
 * keeping the statement and result set in inherited fields. Query failures are logged, and their
 * message is rethrown as a new SQLException only after the connection is closed.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.DeclarationErrorDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsresDAO extends AbstractDAO<ResultDTO>{
	
	/**
	 * Sixteen placeholders, bound in writeInsres in this column order; ID comes last and receives
	 * the value derived from selectInsresId.
	 */
	private static final String WRITE_NEW_RESULT_QUERY = "" + 
			"INSERT INTO INSRES " + 
			"(DECLARATION_ID, PERIOD, FLOW, TOTAL_INV_AMOUNT, TOTAL_STAT_AMOUNT, DECLARATION_TYPE," +  
			" TOTAL_NUM_LINES, RESULTS, ERROR_CODE, LATE, COMMENTS, ISO_ID, EIK_TYPE, CREATION_DATE, PROTOCOL_NUMBER, ID) " + 
			"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * INSRES_ID ties each transaction row to the parent INSRES row written just before it in
	 * writeResult.
	 */
	private static final String WRITE_NEW_RESULT_TRANSACTION_QUERY = "" + 
			"INSERT INTO INSRES_TRANSACTIONS " + 
			"(TRANSACTION_ID, ERROR_CODE, ERROR_TYPE, COMMENT, INSRES_ID) " + 
			"VALUES (?,?,?,?,?)";
	
	/**
	 * Joins to INTRASTAT_DECLARATION so results are filtered by that declaration's
	 * ISD_CREATED_FOR_ISO_ID and by a REF_PERIOD range whose bounds are both inclusive, newest
	 * period first.
	 */
	private String SELECT_RESULT_LIST_QUERY = "SELECT I.* " + 
			"FROM INSRES I, INTRASTAT_DECLARATION D " + 
			"WHERE I.DECLARATION_ID = D.ID " + 
			"AND D.ISD_CREATED_FOR_ISO_ID=? " + 
			"AND REF_PERIOD >=? " + 
			"AND REF_PERIOD <=? " + 
			"ORDER BY REF_PERIOD DESC";
	
	/**
	 * On an empty table MAX(ID) is SQL NULL, which getInt reads as 0, so the first row written
	 * gets ID 1.
	 */
	private String MAX_INSRES_ID_QUERY = "SELECT MAX(ID) AS MAX_ID FROM INSRES";
	
	public InsresDAO() {
		super("INSRES");
	}
	
	/**
	 * declId is concatenated into the WHERE clause instead of being bound as a parameter.
	 */
	public ResultDTO selectByDeclarationId(Integer declId) throws SQLException {
		return selectCustomQuery("SELECT * FROM INSRES WHERE DECLARATION_ID="+declId);
	}
	
	/**
	 * The protocol number passes through toNumericLiteral, so " 0042 " is placed in the SQL as
	 * PROTOCOL_NUMBER=42, and only rows whose CREATION_DATE falls in the given calendar year
	 * match.
	 */
	public ResultDTO selectByDeclarationProtocolNumber(String protocolNumber, int year) throws SQLException {
		return selectCustomQuery("SELECT * FROM INSRES WHERE PROTOCOL_NUMBER="+toNumericLiteral(protocolNumber)+" AND EXTRACT(YEAR FROM CREATION_DATE) = "+year);
	}
	
	/**
	 * null yields the SQL keyword NULL, surrounding spaces are trimmed and exponent forms are
	 * expanded, so "1E3" becomes "1000"; text that BigDecimal cannot parse is reported as an
	 * SQLException naming the value.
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
	 * bulstat and company are not read from the database but copied onto every returned
	 * declaration as given; operatorId is unboxed and both dates are dereferenced, so none may be
	 * null. An empty list is returned when nothing matches.
	 */
	public List<ResultDTO> selectResultList(String bulstat, String company, Integer operatorId, Date minPeriod, Date maxPeriod) throws SQLException{
		String error = null;
		ResultDTO dto = null;
		List<ResultDTO> results = new ArrayList<ResultDTO>();
		try {
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement(SELECT_RESULT_LIST_QUERY);
			preparedStatement.setInt(1, operatorId);
			preparedStatement.setTimestamp(2, new java.sql.Timestamp(minPeriod.getTime()));
			preparedStatement.setTimestamp(3, new java.sql.Timestamp(maxPeriod.getTime()));
			resultSet = preparedStatement.executeQuery();
			while(resultSet.next()){
				dto = buildObject(resultSet);
				dto.getDeclaration().setBulstat(bulstat);
				dto.getDeclaration().setCompany(company);
				results.add(dto);
			}
		} catch (SQLException ex) {
			// The message is held so the connection is closed in finally before the caller sees
			// the failure.
			error = ex.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		} finally {
			try{
				stopDBConnection();
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
				// A failure while closing is thrown from finally, so it replaces any query error
				// stored above.
				throw new SQLException(ex.getMessage());
			}
		}
		if (error != null){
			throw new SQLException(error);
		} 
		return results;
	}
	
	/**
	 * The INSRES row must be written first because its returned ID becomes INSRES_ID for every
	 * transaction row; each insert opens and closes its own connection.
	 */
	public void writeResult(ResultDTO dto) throws SQLException {
		Integer id = writeInsres(dto);
		writeInsresTransactions(dto, id);
	}
	
	private void writeInsresTransactions(ResultDTO dto, Integer id) throws SQLException {
		// The list is iterated directly, so the declaration must carry a list; when it is empty no
		// transaction rows are written.
		List<TransactionErrorDTO> transactions = dto.getDeclaration().getTransactionErrors();
		for(TransactionErrorDTO t :  transactions) {
			writeInsresTransaction(t, id);
		}
	}
	
	private void writeInsresTransaction(TransactionErrorDTO dto, Integer insresId) throws SQLException {
		String error = null;
		try {
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement(WRITE_NEW_RESULT_TRANSACTION_QUERY);
			preparedStatement.setInt(1, dto.getNumber());
			preparedStatement.setString(2, dto.getCode());
			preparedStatement.setString(3, dto.getType());
			preparedStatement.setString(4, dto.getComment());
			preparedStatement.setInt(5, insresId);
			preparedStatement.executeUpdate();
		} catch (SQLException ex) {
			error = ex.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		} catch (Exception ex){
			error = ex.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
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
	}
	
	private Integer writeInsres(ResultDTO dto) throws SQLException {
		String error = null;
		// The ID is computed through selectInsresId on a connection of its own before this insert
		// opens one: a current maximum of 41 gives 42, and an empty table gives 1.
		Integer maxId = new Integer(selectInsresId().intValue() + 1);
		try {
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement(WRITE_NEW_RESULT_QUERY);
			preparedStatement.setInt(1, dto.getDeclaration().getId());
			preparedStatement.setTimestamp(2, new java.sql.Timestamp(dto.getDeclaration().getRefPeriod().getTime()));
			preparedStatement.setString(3, dto.getDeclaration().getFlow());
			preparedStatement.setBigDecimal(4, dto.getDeclaration().getValue());
			preparedStatement.setBigDecimal(5, dto.getDeclaration().getStatValue());
			preparedStatement.setString(6, dto.getDeclaration().getActionCode());
			
			// An absent line count is stored as SQL NULL instead of unboxing a null Integer; error
			// code and protocol number get the same treatment below.
			if(dto.getDeclaration().getLines() != null) {
				preparedStatement.setInt(7, dto.getDeclaration().getLines());
			} else {
				preparedStatement.setNull(7, java.sql.Types.INTEGER);
			}
			preparedStatement.setString(8, dto.getDeclaration().getStatus());
			if(dto.getDeclaration().getErrorCode() != null) {
				preparedStatement.setInt(9, dto.getDeclaration().getErrorCode());
			} else {
				preparedStatement.setNull(9, java.sql.Types.INTEGER);
			}
			preparedStatement.setBoolean(10, dto.getDeclaration().isLate());
			preparedStatement.setString(11, dto.getDeclaration().getComment());
			preparedStatement.setString(12, dto.getDeclaration().getPsiid());
			preparedStatement.setString(13, dto.getDeclaration().getPsiidType());
			// CREATION_DATE comes from the ResultDTO, not from the declaration; it is the column
			// whose year selectByDeclarationProtocolNumber matches against.
			preparedStatement.setTimestamp(14, new java.sql.Timestamp(dto.getDate().getTime()));
			if(dto.getDeclaration().getProtocolNumber() != null) {
				preparedStatement.setString(15, dto.getDeclaration().getProtocolNumber());
			} else {
				preparedStatement.setNull(15, java.sql.Types.VARCHAR);
			}
			preparedStatement.setInt(16, maxId);
			preparedStatement.executeUpdate();
			
		} catch (SQLException ex) {
			error = ex.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		} catch (Exception ex){
			error = ex.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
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
		
		// Returned so writeInsresTransactions can store it as INSRES_ID on each child row.
		return maxId;
	}

	/**
	 * Maps the row the result set is already positioned on into a ResultDTO wrapping a
	 * DeclarationErrorDTO; getInt reports an SQL NULL in TOTAL_NUM_LINES or ERROR_CODE as 0.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public ResultDTO buildObject(ResultSet resultSet) {
		ResultDTO result = new ResultDTO();
		try {
			result.setId(new Integer(resultSet.getInt("ID")));
			result.setDate(new Date(resultSet.getTimestamp("CREATION_DATE").getTime()));
			DeclarationErrorDTO dec = new DeclarationErrorDTO();
			dec.setId(new Integer(resultSet.getInt("DECLARATION_ID")));
			dec.setRefPeriod(new Date(resultSet.getTimestamp("PERIOD").getTime()));
			dec.setFlow(resultSet.getString("FLOW"));
			dec.setValue(resultSet.getBigDecimal("TOTAL_INV_AMOUNT"));
			dec.setStatValue(resultSet.getBigDecimal("TOTAL_STAT_AMOUNT"));
			dec.setLines(new Integer(resultSet.getInt("TOTAL_NUM_LINES")));
			dec.setStatus(resultSet.getString("RESULTS"));
			dec.setProtocolNumber(resultSet.getString("PROTOCOL_NUMBER"));
			dec.setErrorCode(new Integer(resultSet.getInt("ERROR_CODE")));
			dec.setLate(resultSet.getBoolean("LATE"));
			dec.setComment(resultSet.getString("COMMENTS"));
			dec.setPsiid(resultSet.getString("ISO_ID"));
			dec.setPsiidType(resultSet.getString("EIK_TYPE"));
			result.setDeclaration(dec);
		} catch (SQLException e) {
		}
		return result;
	}
	
	/**
	 * The aggregate query always yields exactly one row, so the single next() call needs no check.
	 */
	public Integer selectInsresId() throws SQLException {
		String sql = MAX_INSRES_ID_QUERY;
		String error = null;
		Integer id = null;
		
		try {
			startDBConnection();
			statement = iomConnection.createStatement();
			resultSet = statement.executeQuery(sql);
			resultSet.next();
			id = new Integer(resultSet.getInt("MAX_ID"));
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
		
		return id;
	}
	
	/**
	 * Removes every INSRES row for the declaration; this statement does not touch
	 * INSRES_TRANSACTIONS.
	 */
	public void deleteByDeclarationId(Integer id) throws SQLException {
		executeUpdate("DELETE FROM " + tableName + " WHERE DECLARATION_ID=" + id);
	}
}
