/*
 * Records which envelope (ENV_ID) a REGULAR or CORRECTIVE declaration was exported in, in the
 * ENVELOPES_ISD table (ID, ENV_ID, CREATION_DATE, DECLARATION_ID). ID is an identity column, so
 * the insert leaves it out. Each method runs through AbstractDAO.executePrepared.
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
        return executePrepared(EXISTS_QUERY, declarationId);
    }

    /**
     * Inserts one row; envId, creationDate and declarationId must all be set.
     */
    public void writeNewEnvelopeDetails(EnvelopesIsdDTO envelope) throws SQLException {
        executePrepared(WRITE_NEW_ENVELOPE_QUERY, envelope.getEnvId(),
                new Timestamp(envelope.getCreationDate().getTime()), envelope.getDeclarationId());
    }

    public void deleteEnvelopesByDeclarationId(Integer declarationId) throws SQLException {
        executePrepared(DELETE_BY_DECLARATION_QUERY, declarationId);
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
