/*
 * Reads and writes rows of the INTRASTAT_OPERATORS table, turning them into full operator records,
 * short view and result records, or identifiers. Every query method opens a connection with
 * startDBConnection, runs its SQL through the statement, preparedStatement and resultSet fields
 * inherited from AbstractDAO, and closes the connection in a finally block, so calls on one
 * instance must not overlap. Most methods log an SQL error, still close the connection, and then
 * throw a new SQLException that carries only the message. Deleting an operator first removes its
 * favourites and declarations through other DAOs, and inserts take the next id from the current
 * maximum.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperatorDAO extends AbstractDAO<OperatorDTO> {

    /**
     * Placeholders 1 to 19 are the column values in the listed order and 20 is the ID in the WHERE
     * clause; writeUpdateOperatorDetails binds by these positions, so adding a column means
     * renumbering its setters. TAX_OFFICE_ID is not part of the update.
     */
    private static final String WRITE_UPDATE_USER_QUERY = "UPDATE INTRASTAT_OPERATORS set "
            + "BULSTAT = ?,COMPANY = ?,STREET_STR_NUM = ?,"
            + "CITY = ?,"
            + "POSTAL_CODE = ?,PHONE = ?,FAX = ?,"
            + "FIRST_NAME = ?,LAST_NAME = ?,PERSONS_STREET_STR_NUM = ?,"
            + "PERSONS_CITY = ?,"
            + "PERSONS_POSTAL_CODE = ?,"
            + "PERSONS_PHONE = ?,PERSONS_MOBILE = ?,PERSONS_EMAIL = ?, ACTIVE = ?, CODE_TYPE=?, IS_TDP=?, IS_ISO=? WHERE ID = ?";

    /**
     * The 21 placeholders follow a different order from the update query, with TAX_OFFICE_ID at
     * 19, IS_ISO at 20 and ID last at 21, and writeNewOperatorDetails binds exactly these
     * positions.
     */
    private static final String WRITE_NEW_USER_QUERY = "INSERT INTO "
            + "INTRASTAT_OPERATORS ("
            + "BULSTAT,COMPANY,STREET_STR_NUM,"
            + "CITY,"
            + "POSTAL_CODE,PHONE,FAX,"
            + "FIRST_NAME,LAST_NAME,PERSONS_STREET_STR_NUM,"
            + "PERSONS_CITY,"
            + "PERSONS_POSTAL_CODE,"
            + "PERSONS_PHONE,PERSONS_MOBILE,PERSONS_EMAIL,ACTIVE,CODE_TYPE,"
            + "IS_TDP, TAX_OFFICE_ID,IS_ISO,ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * deleteByOperatorId appends a placeholder for the ID to this text, so the statement stays
     * parameterised.
     */
    private static final String DELETE_OPERATOR_QUERY = "DELETE FROM INTRASTAT_OPERATORS WHERE ID = ";

    /**
     * Only these four columns are read by selectAllActiveResults, and rows come back sorted by
     * BULSTAT.
     */
    private static final String READ_ALL_ACTIVE_OPERATOR_RESULTS_QUERY = "SELECT ID,BULSTAT,COMPANY, CODE_TYPE"
            + " FROM INTRASTAT_OPERATORS WHERE "
            + "ACTIVE=true ORDER BY BULSTAT";

    private static final String READ_ALL_OPERATORS_QUERY = "SELECT ID,BULSTAT,COMPANY,ACTIVE,CODE_TYPE"
            + " FROM INTRASTAT_OPERATORS ORDER BY BULSTAT";

    /**
     * The id is appended as text by selectIdentifier.
     */
    private static final String READ_IDENTIFIER_QUERY = "SELECT ID, BULSTAT, CODE_TYPE, COMPANY FROM INTRASTAT_OPERATORS WHERE ID=";

    /**
     * MAX over an empty table yields SQL NULL, which selectOperatorId turns into 0.
     */
    private String MAX_TRANSACTION_ID_QUERY = "SELECT MAX(ID) AS MAX_ID FROM INTRASTAT_OPERATORS";

    /**
     * Both flag checks read only the row with ID 1, so they depend on that row existing.
     */
    private static final String READ_TDP_QUERY = "SELECT IS_TDP, IS_ISO FROM INTRASTAT_OPERATORS WHERE ID=1";

    public OperatorDAO() {
        // The table name goes to AbstractDAO, whose generic selectAll and selectById return
        // OperatorDTO records for this table.
        super("INTRASTAT_OPERATORS");
    }

    @Override
    public OperatorDTO buildObject(ResultSet resultSet) {

        // The result set must contain every column read below, so this fits rows fetched with all
        // columns, not the narrower view queries. On an SQLException the error is only logged and
        // the DTO filled so far is returned.
        OperatorDTO dto = new OperatorDTO();
        try {
            dto.setId(new Integer(resultSet.getInt("ID")));
            dto.setCompany(resultSet.getString("COMPANY"));
            dto.setBulstat(resultSet.getString("BULSTAT"));
            dto.setAddress(resultSet.getString("STREET_STR_NUM"));
            dto.setCity(resultSet.getString("CITY"));
            dto.setPostCode(resultSet.getString("POSTAL_CODE"));
            dto.setCodeType(resultSet.getString("CODE_TYPE"));
            dto.setPhone(resultSet.getString("PHONE"));
            dto.setFax(resultSet.getString("FAX"));
            dto.setContactFirstname(resultSet.getString("FIRST_NAME"));
            dto.setContactLastname(resultSet.getString("LAST_NAME"));
            dto.setContactAddress(resultSet.getString("PERSONS_STREET_STR_NUM"));
            dto.setContactCity(resultSet.getString("PERSONS_CITY"));
            dto.setContactPostCode(resultSet.getString("PERSONS_POSTAL_CODE"));
            dto.setContactPhone(resultSet.getString("PERSONS_PHONE"));

            dto.setContactMobilePhone(resultSet.getString("PERSONS_MOBILE"));
            dto.setContactEmail(resultSet.getString("PERSONS_EMAIL"));

            dto.setActive(resultSet.getBoolean("ACTIVE"));

            // getBoolean returns false for SQL NULL, so a stored NULL in IS_ISO reaches the DTO as
            // false, while the write methods can store NULL there.
            dto.setTdp(resultSet.getBoolean("IS_TDP"));
            dto.setIso(resultSet.getBoolean("IS_ISO"));

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }

        return dto;
    }

    public boolean suitableOperatorExists() throws SQLException {

        boolean result = false;
        // When the ID 1 row is both TDP and ISO the answer is true without a second query;
        // otherwise at least one operator must survive the filtering in selectAllActiveResults.
        // Example: TDP true, ISO false and the hidden default operator as the only active row
        // gives false.
        boolean tdpAndIso = isTDPISOUser();

        if (tdpAndIso) {

            result = true;
        } else {

            List<OperatorResultDTO> actives = this.selectAllActiveResults();
            if (actives.size() > 0) {

                result = true;
            }
        }
        return result;
    }

    public boolean isTDPUser() throws SQLException {
        boolean result = false;

        String error = null;
        try {

            this.startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(READ_TDP_QUERY);
            // next() is not checked; if no row with ID 1 exists the getter runs with no current
            // row and the method ends on the SQLException path.
            resultSet.next();
            result = resultSet.getBoolean("IS_TDP");

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

        } finally {
            try {

                this.stopDBConnection();

            } catch (SQLException ex) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                // An exception from closing is thrown out of finally, so it replaces any query
                // error recorded above and the check below never runs.
                throw new SQLException(ex.getMessage());
            }
        }

        // The query error is rethrown only after the connection is closed; the new exception keeps
        // the message but not the original cause or SQL state.
        if (error != null) {
            throw new SQLException(error);
        }

        return result;
    }

    public boolean isTDPISOUser() throws SQLException {

        boolean result = false;
        boolean tdp = false;
        boolean iso = false;

        String error = null;
        try {

            this.startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(READ_TDP_QUERY);
            resultSet.next();
            tdp = resultSet.getBoolean("IS_TDP");
            iso = resultSet.getBoolean("IS_ISO");
            // Both flags must be true; because NULL reads as false, an unset IS_ISO makes the
            // result false.
            if (tdp && iso) {

                result = true;
            }
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

        } finally {
            try {

                this.stopDBConnection();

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

    public Integer selectIdByBulstat(String bulstat, String type) throws SQLException {

        Integer id = null;

        // Quotes are doubled so the values stay SQL string literals
        String safeBulstat = bulstat != null ? bulstat.replace("'", "''") : null;
        String safeType = type != null ? type.replace("'", "''") : null;

        // Doubling quotes turns O'Neil into O''Neil inside the literal. A null argument is
        // concatenated as the text null, giving BULSTAT='null' rather than a NULL test.
        List<OperatorDTO> ops = this.selectAll("BULSTAT='" + safeBulstat + "' AND CODE_TYPE='" + safeType + "'");
        // Zero matches and duplicate matches both leave the id null, so callers cannot tell them
        // apart from the return value.
        if (ops.size() == 1) {

            id = ops.get(0).getId();
        }

        return id;
    }

    public OperatorIdentifierDTO selectIdentifier(Integer id) throws SQLException {

        OperatorIdentifierDTO operator = new OperatorIdentifierDTO();

        String error = null;
        try {

            this.startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(READ_IDENTIFIER_QUERY + id);
            // An unknown id leaves the cursor with no row, the getters then fail, and the method
            // throws instead of returning an empty DTO.
            resultSet.next();

            operator.setId(new Integer(resultSet.getInt("ID")));
            operator.setBulstat(resultSet.getString("BULSTAT"));
            operator.setCodeType(resultSet.getString("CODE_TYPE"));

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

        } finally {
            try {

                this.stopDBConnection();

            } catch (SQLException ex) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }

        if (error != null) {
            throw new SQLException(error);
        }

        return operator;
    }

    public OperatorViewDTO selectOperatorView(Integer id) throws SQLException {

        OperatorViewDTO operator = new OperatorViewDTO();

        String error = null;
        try {

            this.startDBConnection();
            statement = iomConnection.createStatement();
            // Same query as READ_IDENTIFIER_QUERY; here COMPANY is copied as well, but the active
            // flag stays unset, unlike in readAllOperatorViews.
            resultSet = statement.executeQuery("SELECT ID, BULSTAT, CODE_TYPE, COMPANY FROM INTRASTAT_OPERATORS WHERE ID=" + id);
            resultSet.next();

            operator.setId(new Integer(resultSet.getInt("ID")));
            operator.setBulstat(resultSet.getString("BULSTAT"));
            operator.setCodeType(resultSet.getString("CODE_TYPE"));
            operator.setCompany(resultSet.getString("COMPANY"));

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

        } finally {
            try {

                this.stopDBConnection();

            } catch (SQLException ex) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }

        if (error != null) {
            throw new SQLException(error);
        }

        return operator;
    }

    public List<OperatorViewDTO> readAllOperatorViews() throws SQLException {

        List<OperatorViewDTO> result = new ArrayList<>();
        String error = null;
        try {

            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(READ_ALL_OPERATORS_QUERY);

            // Inactive operators are included here, unlike in selectAllActiveResults; an empty
            // table gives an empty list rather than an error.
            while (resultSet.next()) {

                OperatorViewDTO operator = new OperatorViewDTO();

                operator.setId(new Integer(resultSet.getInt("ID")));
                operator.setBulstat(resultSet.getString("BULSTAT"));
                operator.setCompany(resultSet.getString("COMPANY"));
                operator.setCodeType(resultSet.getString("CODE_TYPE"));
                operator.setActive(new Boolean(resultSet.getBoolean("ACTIVE")));

                result.add(operator);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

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

    public List<OperatorResultDTO> selectAllActiveResults() throws SQLException {

        List<OperatorResultDTO> result = new ArrayList<>();

        // The default operator is loaded once, before this method opens its own connection, so its
        // flags are at hand for every row in the loop.
        OperatorDTO user = this.selectById(Constants.DEFAULT_OPERATOR_ID);
        String error = null;
        try {

            startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(READ_ALL_ACTIVE_OPERATOR_RESULTS_QUERY);

            while (resultSet.next()) {

                boolean userNotShown = false;

                OperatorResultDTO dto = new OperatorResultDTO();

                dto.setId(new Integer(resultSet.getInt("ID")));
                // A BULSTAT that is null, empty or the literal text NULL is replaced by the label
                // Foreign person; any other value is kept as read.
                dto.setBulstat((resultSet.getString("BULSTAT") != null && !"".equals(resultSet.getString("BULSTAT")) && !"NULL".equals(resultSet.getString("BULSTAT"))) ? resultSet.getString("BULSTAT") : "Foreign person");
                dto.setCompany(resultSet.getString("COMPANY"));
                dto.setCodeType(resultSet.getString("CODE_TYPE"));

                // The default operator is hidden when it is a TDP but not an ISO user
                if (dto.getId().equals(user.getId()) && user.getTdp().equals(Boolean.TRUE)) {

                    // TDP is compared with equals on TRUE, while ISO must be exactly FALSE, so a
                    // null ISO keeps the row. Example: TDP true and ISO false skips the default
                    // operator; TDP true and ISO null lists it.
                    if ((user.getIso() != null) && user.getIso().equals(Boolean.FALSE)) {
                        userNotShown = true;
                    }

                }

                if (!userNotShown) {

                    result.add(dto);
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

        } finally {
            try {

                this.stopDBConnection();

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

    public void deleteOperator(OperatorViewDTO operator) throws SQLException {

        // Dependent data goes first: favourites, then each declaration of the operator, and the
        // operator row last. An exception in any step stops the later steps, and earlier deletes
        // are not undone here.
        FavouriteDAO dao = new FavouriteDAO();

        dao.deleteFavoursForOperator(operator.getId());

        DeclarationDAO decDAO = new DeclarationDAO();

        List<Integer> ids = decDAO.selectDeclarationsForOperator(operator.getId());
        // A null or empty id list skips the loop and goes straight to deleting the operator row.
        if (ids != null && !ids.isEmpty()) {

            for (Integer identity : ids) {

                decDAO.deleteAllById(identity);
            }
        }

        // The row is matched by ID, so only this operator's row is removed.
        this.deleteByOperatorId(operator);

    }

    private void deleteByOperatorId(OperatorViewDTO operator) throws SQLException {

        // The resulting SQL ends in WHERE ID = ?, with the id bound below.
        String sql = DELETE_OPERATOR_QUERY + "?";

        String error = null;
        try {

            this.startDBConnection();
            preparedStatement = iomConnection.prepareStatement(sql);
            preparedStatement.setInt(1, operator.getId());
            preparedStatement.executeUpdate();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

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

    public void writeUpdateOperatorDetails(OperatorDTO user) throws SQLException {

        String error = null;
        try {

            this.startDBConnection();

            // The index numbers below follow the placeholder order of WRITE_UPDATE_USER_QUERY.
            preparedStatement = iomConnection.prepareStatement(WRITE_UPDATE_USER_QUERY);

            preparedStatement.setString(1, user.getBulstat());
            preparedStatement.setString(2, user.getCompany());
            preparedStatement.setString(3, user.getAddress());

            preparedStatement.setString(4, user.getCity());

            preparedStatement.setString(5, user.getPostCode());
            preparedStatement.setString(6, user.getPhone());

            preparedStatement.setString(7, user.getFax());
            preparedStatement.setString(8, user.getContactFirstname());
            preparedStatement.setString(9, user.getContactLastname());

            preparedStatement.setString(10, user.getContactAddress());

            preparedStatement.setString(11, user.getContactCity());

            preparedStatement.setString(12, user.getContactPostCode());

            preparedStatement.setString(13, user.getContactPhone());

            preparedStatement.setString(14, user.getContactMobilePhone());

            preparedStatement.setString(15, user.getContactEmail());

            preparedStatement.setBoolean(16, user.getActive());

            preparedStatement.setString(17, user.getCodeType());

            // getTdp is unboxed by setBoolean, so a null TDP ends in a NullPointerException, which
            // the SQLException handler does not catch; only ISO is written as NULL when missing.
            preparedStatement.setBoolean(18, user.getTdp());

            if (user.getIso() != null) {

                preparedStatement.setBoolean(19, user.getIso());

            } else {
                preparedStatement.setNull(19, Types.BOOLEAN);
            }
            // The DTO must already carry an id. The update count is ignored, so an id with no row
            // changes nothing and raises no error.
            preparedStatement.setInt(20, user.getId());

            preparedStatement.executeUpdate();


        } catch (SQLException ex) {
            error = ex.getMessage();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());

        } finally {
            try {

                this.stopDBConnection();

            } catch (SQLException ex) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }

        if (error != null) {
            throw new SQLException(error);
        }

    }

    public Integer writeNewOperatorDetails(OperatorDTO user) throws SQLException {

        // The new id is MAX(ID) plus one, read on a separate connection before the insert opens
        // its own; ids 1 to 7 give 8, and an empty table gives 0 + 1 = 1.
        Integer maxId = this.selectOperatorId();

        // The id is written into the caller's DTO before the insert runs, so it stays set even
        // when the insert fails.
        user.setId(new Integer(maxId.intValue() + 1));

        try {

            this.startDBConnection();

            preparedStatement = iomConnection.prepareStatement(WRITE_NEW_USER_QUERY);

            preparedStatement.setString(1, user.getBulstat());
            preparedStatement.setString(2, user.getCompany());
            preparedStatement.setString(3, user.getAddress());

            preparedStatement.setString(4, user.getCity());

            preparedStatement.setString(5, user.getPostCode());
            preparedStatement.setString(6, user.getPhone());

            preparedStatement.setString(7, user.getFax());
            // Null contact fields are stored as empty strings, while the company and address
            // fields above are passed as they are.
            preparedStatement.setString(8, user.getContactFirstname() != null ? user.getContactFirstname() : "");

            preparedStatement.setString(9, user.getContactLastname() != null ? user.getContactLastname() : "");

            preparedStatement.setString(10, user.getContactAddress() != null ? user.getContactAddress() : "");

            preparedStatement.setString(11, user.getContactCity() != null ? user.getContactCity() : "");

            preparedStatement.setString(12, user.getContactPostCode() != null ? user.getContactPostCode() : "");

            preparedStatement.setString(13, user.getContactPhone() != null ? user.getContactPhone() : "");

            preparedStatement.setString(14, user.getContactMobilePhone() != null ? user.getContactMobilePhone() : "");

            preparedStatement.setString(15, user.getContactEmail() != null ? user.getContactEmail() : "");

            preparedStatement.setBoolean(16, user.getActive());

            preparedStatement.setString(17, user.getCodeType());

            preparedStatement.setBoolean(18, user.getTdp());

            // TAX_OFFICE_ID is always written as 1 for a new operator.
            preparedStatement.setInt(19, 1);

            if (user.getIso() != null) {

                preparedStatement.setBoolean(20, user.getIso());

            } else {
                preparedStatement.setNull(20, Types.BOOLEAN);
            }

            preparedStatement.setInt(21, user.getId());

            preparedStatement.executeUpdate();

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            // Unlike the other methods, the original exception is rethrown as is; finally still
            // closes the connection first.
            throw ex;

        } finally {
            try {

                this.stopDBConnection();

            } catch (SQLException ex) {

                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }

        // The returned id is the one assigned above, not a key read back from the database.
        return user.getId();
    }

    public Integer selectOperatorId() throws SQLException {

        String sql = MAX_TRANSACTION_ID_QUERY;

        String error = null;
        Integer id = null;
        try {

            this.startDBConnection();
            statement = iomConnection.createStatement();
            resultSet = statement.executeQuery(sql);

            // An aggregate query always returns one row, so next() here reaches it even on an
            // empty table.
            resultSet.next();

            // getInt maps the NULL of an empty table to 0, so the result is 0, never null, when
            // the query succeeds.
            id = new Integer(resultSet.getInt("MAX_ID"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();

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

        return id;
    }
}
