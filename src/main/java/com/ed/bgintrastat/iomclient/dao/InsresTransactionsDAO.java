/*
 * Reads INSRES_TRANSACTIONS rows into TransactionErrorDTO objects and deletes them by their parent
 * INSRES ID, while InsresDAO performs the inserts.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsresTransactionsDAO extends AbstractDAO<TransactionErrorDTO>{
	public InsresTransactionsDAO() {
		super("INSRES_TRANSACTIONS");
	}

	/**
	 * TRANSACTION_ID fills the number field; a read failure is logged and the partly filled object
	 * is returned.
	 */
	@Override
	public TransactionErrorDTO buildObject(ResultSet resultSet) {
		TransactionErrorDTO dto = new TransactionErrorDTO();
		try {
			dto.setId(resultSet.getInt("ID"));
			dto.setCode(resultSet.getString("ERROR_CODE"));
			dto.setComment(resultSet.getString("COMMENT"));
			dto.setNumber(resultSet.getInt("TRANSACTION_ID"));
			dto.setType(resultSet.getString("ERROR_TYPE"));
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
		}
		return dto;
	}
	
	/**
	 * Removes all error rows whose INSRES_ID matches, the link that InsresDAO writes for each
	 * transaction.
	 */
	public void deleteByInsResId(Integer id) throws SQLException {
		executeUpdate("DELETE FROM " + tableName + " WHERE INSRES_ID=" + id);
	}

}
