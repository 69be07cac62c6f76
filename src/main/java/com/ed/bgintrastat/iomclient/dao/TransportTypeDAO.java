/*
 * Loads transport types, the modes of transport that transactions refer to, from TRANSPORT_TYPES.
 * Rows are kept per year, so lookups filter either by code and year or by year alone. Each method
 * starts the inherited connection and stops it in a finally block. buildObject maps one row to a
 * DTO; readAllTransportTypes maps the same four columns inline.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data Access Object for TRANSPORT_TYPES table.
 */
public class TransportTypeDAO extends AbstractDAO<TransportTypeDTO> {

    /**
     * Base query, completed by readAllTransportTypes with a YEAR condition.
     */
    private static String READ_ALL_QUERY = "SELECT * FROM TRANSPORT_TYPES";

    /**
     * Constructs a transport type DAO using TRANSPORT_TYPES table.
     */
    public TransportTypeDAO() {
	super("TRANSPORT_TYPES");
    }

    /**
     * Retrieves the TRANSPORT_TYPES table row for the given code and year.
     *
     * @param code
     * @param year
     * @return the TransportType with the given code and year.
     */
    public TransportTypeDTO selectByCodeAndYear(String code, int year) {
	// Returns null both when no row matches and when the query fails. Failures are only logged.
	TransportTypeDTO dto = null;
	try {
	    startDBConnection();
	    preparedStatement = iomConnection.prepareStatement("SELECT * FROM TRANSPORT_TYPES WHERE CODE=? AND YEAR=?");
	    preparedStatement.setString(1, code);
	    preparedStatement.setInt(2, year);
	    resultSet = preparedStatement.executeQuery();
	    // Only the first matching row is used if more than one shares the code and year.
	    if (resultSet.next()) {
		dto = buildObject(resultSet);
	    }
	} catch (SQLException ex) {
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	} finally {
	    try {
		stopDBConnection();
	    } catch (SQLException ex) {
		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	    }
	}
	return dto;
    }

    /**
     * Maps the current row's ID, CODE, DESCRIPTION and YEAR. A NULL ID or YEAR becomes 0, because
     * getInt returns 0 for SQL NULL.
     */
    @Override
    public TransportTypeDTO buildObject(ResultSet resultSet) {
	TransportTypeDTO dto = new TransportTypeDTO();
	try {
	    dto.setId(new Integer(resultSet.getInt("ID")));
	    dto.setCode(resultSet.getString("CODE"));
	    dto.setDescription(resultSet.getString("DESCRIPTION"));
	    dto.setYear(new Integer(resultSet.getInt("YEAR")));
	} catch (SQLException e) {
	    // fields that cannot be read stay unset
	}
	return dto;
    }

    /**
     * Reads all rows for the given year.
     *
     * @param year
     * @return A list, containing the matching rows as DTO objects
     * @throws SQLException
     */
    public List<TransportTypeDTO> readAllTransportTypes(int year) throws SQLException {
	// No matching rows give an empty list, never null. Unlike selectByCodeAndYear, a failure here
	// is rethrown as an SQLException after the connection is stopped.
	List<TransportTypeDTO> result = new ArrayList<>();
	String error = null;
	String sql = READ_ALL_QUERY;
	try {
	    startDBConnection();
	    statement = iomConnection.createStatement();
	    resultSet = statement.executeQuery(sql + " WHERE YEAR=" + year);
	    while (resultSet.next()) {
		TransportTypeDTO transport = new TransportTypeDTO();
		transport.setId(new Integer(resultSet.getInt("ID")));
		transport.setCode(resultSet.getString("CODE"));
		transport.setDescription(resultSet.getString("DESCRIPTION"));
		transport.setYear(new Integer(resultSet.getInt("YEAR")));
		result.add(transport);
	    }

	} catch (SQLException ex) {
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	    error = ex.getMessage();
	} finally {
	    try {
		stopDBConnection();
	    } catch (SQLException ex) {
		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
		// A failure while closing is thrown from finally and replaces any earlier query error.
		throw new SQLException(ex.getMessage());
	    }
	}
	if (error != null) {
	    throw new SQLException(error);
	}
	return result;
    }
}
