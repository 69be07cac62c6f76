/*
 * Looks up a region row by its CODE column and maps it onto a RegionDTO. selectByCode opens the
 * inherited connection, runs the query, hands the first row to buildObject and always stops the
 * connection in its finally block.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.RegionDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegionDAO extends AbstractDAO<RegionDTO>
{
	public RegionDAO()
	{
		super("REGIONS");
	}

	public RegionDTO selectByCode(String code)
	{		
		RegionDTO dto = null;
		
		try
		{
			startDBConnection();
			preparedStatement = iomConnection.prepareStatement("SELECT * FROM REGIONS WHERE CODE=?");
			preparedStatement.setString(1, code);

			resultSet = preparedStatement.executeQuery();
			// Only the first matching row is mapped; with no match, or after a logged SQL error,
			// null is returned.
			if (resultSet.next())
			{
				dto = buildObject(resultSet);
			}
		}
		catch (SQLException sqle)
		{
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
			}
		}
		return dto;
	}

	@Override
	public RegionDTO buildObject(ResultSet resultSet)
	{
		RegionDTO dto = new RegionDTO();
		try
		{
			dto.setId(new Integer(resultSet.getInt("ID")));
			dto.setCode(resultSet.getString("CODE"));
			dto.setDescription(resultSet.getString("DESCRIPTION"));
			dto.setNumCode(resultSet.getString("NUM_CODE"));
		}
		catch (SQLException e)
		{
		}

		return dto;
	}

}
