/*
 * Reads and writes rows of the THRESHOLDS table as ThresholdDTO objects. Each public method opens
 * the inherited connection, uses the shared preparedStatement or statement and resultSet fields,
 * and stops the connection in finally, so calls on one instance must run one after another. SQL
 * errors are logged and kept as a message, then rethrown as a new SQLException only after the
 * connection is stopped. write picks an insert or an update by whether the DTO has an id, and
 * takes new ids from selectDeclarationId.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Access to THRESHOLDS table
 */
public class ThresholdDAO extends AbstractDAO<ThresholdDTO>
{
	private String SELECT_FOR_YEAR_QUERY = "SELECT ID, THRESHOLD_NAME, THRESHOLD_VALUE, YEAR FROM THRESHOLDS WHERE YEAR=?";
	
	private String WRITE_UPDATE = "UPDATE THRESHOLDS SET THRESHOLD_NAME=?, THRESHOLD_VALUE=?, YEAR=? WHERE ID=?";
	/**
	 * Column order matches WRITE_UPDATE, so write binds name, value, year and id to parameters 1
	 * to 4 for either statement.
	 */
	private String WRITE_NEW = "INSERT INTO THRESHOLDS (THRESHOLD_NAME, THRESHOLD_VALUE, YEAR, ID) VALUES (?, ?, ?, ?)";
	private String MAX_ID_QUERY = "SELECT MAX(ID) AS MAX_ID FROM THRESHOLDS";
	
	public ThresholdDAO()
	{
		super("THRESHOLDS");
	}
	
	public List<ThresholdDTO> selectAllByYear(Integer year) throws SQLException
	{
		// A year with no rows yields an empty list, not null.
		List<ThresholdDTO> result = new ArrayList<>();
		String error = null;
		try
		{
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement(SELECT_FOR_YEAR_QUERY);
			preparedStatement.setInt(1, year);

			resultSet = preparedStatement.executeQuery();
			while (resultSet.next())
			{
				ThresholdDTO t = buildObject(resultSet);
				result.add(t);
			}			
		}
		catch (SQLException sqle)
		{
			error = sqle.getMessage();
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
		}
		finally
		{
			try
			{
				stopDBConnection();
			}
			catch (SQLException sqle)
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
				throw new SQLException(sqle.getMessage());
			}
		}
		
		if (error != null)
		{
			throw new SQLException(error);			
		}
		
		return result;
	}
	
	public Integer write(ThresholdDTO threshold) throws SQLException
	{
		String query = null;
		
		String error = null;

		// A null id marks a new row; the id is chosen here before this method starts its own
		// connection, because selectDeclarationId starts and stops the shared connection itself.
		if (threshold.getId() == null)
		{	
			// NEW
			query = WRITE_NEW;

			Integer maxId = selectDeclarationId(); 
			// E.g. MAX_ID 41 gives new id 42; the id is also stored back into the DTO and
			// returned.
			Integer newId = new Integer(maxId.intValue()+1);			
			threshold.setId(newId);			
		}
		else
		{
			// UPDATE
			query = WRITE_UPDATE;
		}
		
		try
		{
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement(query);
			preparedStatement.setString(1, threshold.getName());
			preparedStatement.setInt(2, threshold.getValue());
			preparedStatement.setInt(3, threshold.getYear());
			preparedStatement.setInt(4, threshold.getId());
			
			preparedStatement.executeUpdate();
			
		}
		catch (SQLException sqle)
		{
			error = sqle.getMessage();

			Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
		}
		finally
		{
			try
			{
				stopDBConnection();
			}
			catch (SQLException sqle)
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
				throw new SQLException(sqle.getMessage());
			}
		}
		
		if (error != null)
		{
			throw new SQLException(error);
		}
		
		return threshold.getId();
	}

	@Override
	public ThresholdDTO buildObject(ResultSet resultSet)
	{
		ThresholdDTO threshold = new ThresholdDTO();
		
		try
		{
			threshold.setId(resultSet.getInt("ID"));
			threshold.setName(resultSet.getString("THRESHOLD_NAME"));
			threshold.setValue(new Integer(resultSet.getInt("THRESHOLD_VALUE")));
			threshold.setYear(new Integer(resultSet.getInt("YEAR")));
			
			// The flow is derived from the name: "Arrival limit" upper-cased contains ARRIVAL, so
			// it is ARRIVAL; any other name becomes DISPATCH.
			if (threshold.getName().toUpperCase().contains("ARRIVAL"))
			{
				threshold.setFlow("ARRIVAL");				
			}
			else
			{
				threshold.setFlow("DISPATCH");
				
			}
		}
		catch (SQLException sqle)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
		}
		return threshold;
	}
	

	public Integer selectDeclarationId() throws SQLException
	{
		Integer id = null;
		String sql = MAX_ID_QUERY;

		String error = null;
		
		try
		{
			startDBConnection();
			statement = iomConnection.createStatement();

			resultSet = statement.executeQuery(sql);
			resultSet.next();
			// On an empty table MAX(ID) is SQL NULL, which getInt reads as 0, so the next new id
			// is 1.
			id = new Integer(resultSet.getInt("MAX_ID"));
		}
		catch (SQLException sqle)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
		
			error = sqle.getMessage();
		}
		finally
		{
			try
			{
				stopDBConnection();
			}
			catch (SQLException sqle)
			{			
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, sqle.getMessage());
				throw new SQLException(sqle.getMessage());
			}
		}
		
		if (error != null)
		{
			throw new SQLException(error);
		}

		return id;
	}
	
}
