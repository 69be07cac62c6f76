/*
 * Records which envelope (ENV_ID) a REGULAR or CORRECTIVE declaration was exported in, in the
 * ENVELOPES_ISD table (ID, ENV_ID, CREATION_DATE, DECLARATION_ID). ID is an identity column, so
 * the insert leaves it out. Each method opens the connection with startDBConnection, closes it in
 * a finally block and rethrows a query error as a new SQLException with its message only after
 * the connection is closed.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.EnvelopesIsdDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnvelopesIsdDAO extends AbstractDAO<EnvelopesIsdDTO> {

    private static final String EXISTS_QUERY = "SELECT ID FROM ENVELOPES_ISD WHERE DECLARATION_ID=?";
    private static final String WRITE_NEW_ENVELOPE_QUERY =
            "INSERT INTO ENVELOPES_ISD (ENV_ID, CREATION_DATE, DECLARATION_ID) VALUES (?, ?, ?)";
    private static final String DELETE_BY_DECLARATION_QUERY = "DELETE FROM ENVELOPES_ISD WHERE DECLARATION_ID=?";

    public EnvelopesIsdDAO() {
        super("ENVELOPES_ISD");
    }

    /**
     * True when at least one envelope row points at the declaration.
     */
    public boolean existsForDeclaration(Integer declarationId) throws SQLException {
        boolean result = false;
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement(EXISTS_QUERY);
            preparedStatement.setObject(1, declarationId);
            resultSet = preparedStatement.executeQuery();
            result = resultSet.next();
        } catch (SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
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

    /**
     * Inserts one row; envId, creationDate and declarationId must all be set.
     */
    public void writeNewEnvelopeDetails(EnvelopesIsdDTO envelope) throws SQLException {
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement(WRITE_NEW_ENVELOPE_QUERY);
            preparedStatement.setInt(1, envelope.getEnvId());
            preparedStatement.setTimestamp(2, new Timestamp(envelope.getCreationDate().getTime()));
            preparedStatement.setInt(3, envelope.getDeclarationId());
            preparedStatement.executeUpdate();
        } catch (SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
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

    public void deleteEnvelopesByDeclarationId(Integer declarationId) throws SQLException {
        String error = null;
        try {
            startDBConnection();
            preparedStatement = iomConnection.prepareStatement(DELETE_BY_DECLARATION_QUERY);
            preparedStatement.setInt(1, declarationId);
            preparedStatement.executeUpdate();
        } catch (SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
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

    @Override
    public EnvelopesIsdDTO buildObject(ResultSet resultSet) {
        EnvelopesIsdDTO dto = new EnvelopesIsdDTO();
        try {
            dto.setId(resultSet.getInt("ID"));
            dto.setEnvId(resultSet.getInt("ENV_ID"));
            dto.setCreationDate(resultSet.getTimestamp("CREATION_DATE"));
            dto.setDeclarationId(resultSet.getInt("DECLARATION_ID"));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
}
