/*
 * Reads and writes the login user in the USERS table (ID, USERNAME, PASSWORD). The program keeps
 * one user row, Constants.DEFAULT_USER_ID, whose password is stored and compared as clear text.
 * The inherited selectById reads it through buildObject; the other methods run through
 * AbstractDAO.executePrepared.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.UserDTO;
import com.ed.bgintrastat.iomclient.util.Constants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserDAO extends AbstractDAO<UserDTO> {

    private static final String AUTHENTICATE_QUERY = "SELECT ID FROM USERS WHERE USERNAME=? AND PASSWORD=?";
    private static final String WRITE_UPDATE_USER_QUERY = "UPDATE USERS SET USERNAME=?, PASSWORD=? WHERE ID=?";

    public UserDAO() {
        super("USERS");
    }

    /**
     * True when a row has exactly this user name and password.
     */
    public boolean authenticate(String user, String pass) throws SQLException {
        return executePrepared(AUTHENTICATE_QUERY, user, pass);
    }

    /**
     * Writes the user name and password into the default user's row; UserDTO carries no id.
     */
    public void writeUpdateUserDetails(UserDTO user) throws SQLException {
        executePrepared(WRITE_UPDATE_USER_QUERY, user.getUsername(), user.getPassword(), Constants.DEFAULT_USER_ID);
    }

    @Override
    public UserDTO buildObject(ResultSet resultSet) {
        UserDTO dto = new UserDTO();
        try {
            dto.setUsername(resultSet.getString("USERNAME"));
            dto.setPassword(resultSet.getString("PASSWORD"));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return dto;
    }
}
