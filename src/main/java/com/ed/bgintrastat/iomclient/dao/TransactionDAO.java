/*
 * Reads and writes ISD_TRANSACTIONS rows, each tied to an Intrastat declaration by
 * INTRASTAT_DECLARATIONS_ID, as TransactionViewDTO objects. buildObject maps one row into scalar
 * fields and id-only reference DTOs, then calls populateReferences, which swaps each reference for
 * the full object loaded through the matching DAO. Every insert and update goes through
 * writeTransaction, which binds the same 25 parameters for both statements. New IDs are the
 * current maximum ID plus one, read by selectTransactionId, unless the caller has already set the
 * ID. Each database call here starts the inherited connection and stops it in a finally block.
 */
package com.ed.bgintrastat.iomclient.dao;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data Access Object for transactions.
 */
public class TransactionDAO extends AbstractDAO<TransactionViewDTO> {

    /**
     * Insert with 25 placeholders. The order of the columns is the order in which writeTransaction
     * binds its parameters, and ID comes last.
     */
    private String WRITE_NEW_TRANSACTION_QUERY = "INSERT INTO " + "ISD_TRANSACTIONS"
            + " (INTRASTAT_DECLARATIONS_ID, COMMODITY_CODES_ID, "
            + "DISPATCH_COUNTRY_ID, ORIGIN_COUNTRY_ID, ARRIVAL_COUNTRY_ID, "
            + "TRANSPORT_VEHICLE_COUNTRY_ID, TOD_CODE_ID, TOD_LOCATION_CODE_ID, "
            + "TOD_PLACE, TOD_DETAILS, STATISTICAL_PROCEDURES_ID, TRANSPORT_TYPES_ID, "
            + "CONSUMPTION_REGION_ID, NET_MASS, SUPPLEMENTARY_UNIT, INVOICE_NUMBER, "
            + "BGN_VALUE, BGN_STATISTICAL_VALUE,"
            + "NOT_A_CODES_ID, NOT_B_CODES_ID, ORIGIN_REGION_ID, NR, STATE, VIN_PARTNER, "
            + "ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * MAX over an empty table still returns one row, holding NULL, so the caller receives 0 and
     * the first new ID becomes 1.
     */
    private String MAX_TRANSACTION_ID_QUERY = "SELECT MAX(ID) AS MAX_ID FROM " + "ISD_TRANSACTIONS";
    /**
     * The SET list keeps the insert's column order and puts ID in the WHERE clause as parameter
     * 25, so writeTransaction binds both statements the same way.
     */
    private String WRITE_UPDATE_TRANSACTION_QUERY = "UPDATE " + "ISD_TRANSACTIONS SET "
            + "INTRASTAT_DECLARATIONS_ID=?, COMMODITY_CODES_ID=?, " + "DISPATCH_COUNTRY_ID=?, ORIGIN_COUNTRY_ID=?, ARRIVAL_COUNTRY_ID=?, "
            + "TRANSPORT_VEHICLE_COUNTRY_ID=?, TOD_CODE_ID=?, TOD_LOCATION_CODE_ID=?, "
            + "TOD_PLACE=?, TOD_DETAILS=?, STATISTICAL_PROCEDURES_ID=?, "
            + "TRANSPORT_TYPES_ID=?, CONSUMPTION_REGION_ID=?, NET_MASS=?, "
            + "SUPPLEMENTARY_UNIT=?, INVOICE_NUMBER=?, BGN_VALUE=?, "
            + "BGN_STATISTICAL_VALUE=?, NOT_A_CODES_ID=?, NOT_B_CODES_ID=?, "
            + "ORIGIN_REGION_ID=?, NR=?, STATE=?, VIN_PARTNER=? "
            + " WHERE ID=?";

    /**
     * Sequence number given to the next transaction built by buildObject.
     */
    private int count = 1;

    /**
     * Builds a transaction DAO using ISD_TRANSACTIONS table.
     */
    public TransactionDAO() {
        // The table name given here is the tableName that deleteByDeclarationId uses.
        super("ISD_TRANSACTIONS");
    }

    /**
     * Updates the NR field of the transaction with the given ID, with the value
     * of the passed nr argument. Runs immediately.
     *
     * @param id the transaction ID
     * @param nr the NR value
     */
    public void updateNR(Integer id, Long nr) {
	// Both values are joined into the SQL text, so a null nr or id appears in the statement as the
	// word null.
	String error = null;
	String query = "UPDATE " + "ISD_TRANSACTIONS SET NR=" + nr + " WHERE ID=" + id;
	try {
	    startDBConnection();
	    statement = iomConnection.createStatement();
	    // A failure is logged and not rethrown, so the caller cannot tell whether the row changed.
	    statement.executeUpdate(query);
	} catch (SQLException ex) {
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	    error = ex.getMessage();
	} finally {
	    try {
		stopDBConnection();
	    } catch (SQLException ex) {
		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	    }
	}
    }

    /**
     *
     * Retrieves the transaction list for this Intrastat declaration.
     *
     * @param id
     * @return the transactions ordered by ID, or null on error
     */
    public List<TransactionViewDTO> selectAllByDeclarationId(Integer id) {
	List<TransactionViewDTO> result = null;
	try {
	    // The ORDER BY goes in with the condition text. A null id throws NullPointerException
	    // here, and that is not caught.
	    count = 1;
	    result = selectAll("INTRASTAT_DECLARATIONS_ID=" + id.toString() + " ORDER BY ID ASC");
	} catch (SQLException ex) {
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	}
	// The result is null when the query fails, not an empty list, so callers must check for null.
	return result;
    }

    /**
     * When a TransactionDTO is constructed from a database resultSet, it
     * contains only ids of some related objects, namely CommodityCode,
     * Country, TransportType etc. This methods passes the rest of the data
     * relating to these object. It uses their ID to retrieve their objects from
     * the database.
     *
     * @param dto
     * @return the same TransactionDTO, fully populated.
     */
    public TransactionViewDTO populateReferences(TransactionViewDTO dto) {
	// Precondition: every reference getter used below must return a non-null DTO with an id.
	// Otherwise a NullPointerException escapes, because only SQLException is caught. buildObject
	// always sets these references.
	try {
	    // The lookups use their own DAO instances rather than this one, so this DAO's statement
	    // and result set are left alone.
	    CountryDAO countryDAO = new CountryDAO();
	    CommodityCodeDAO codeDAO = new CommodityCodeDAO();
	    TransportTypeDAO ttDAO = new TransportTypeDAO();
	    NotANotBDAO notDAO = new NotANotBDAO();
	    ProcedureDAO procDAO = new ProcedureDAO();
	    RegionDAO regionDAO = new RegionDAO();
	    DeliveryTermDAO termDAO = new DeliveryTermDAO();
	    // filling the references:

	    // Filling in the transaction commodity code:
	    dto.setCommodityCode(codeDAO.selectById(dto.getCommodityCode().getId()));

	    // filling in the country of dispatch and the country of arrival
	    // of the transaction:
	    dto.setCountryOfDispatch(countryDAO.selectById(dto.getCountryOfDispatch().getId()));
	    dto.setCountryOfArrival(dto.getCountryOfDispatch());

	    // filling in the country of origin of the transaction:
	    dto.setCountryOfOrigin(countryDAO.selectById(dto.getCountryOfOrigin().getId()));

	    // filling in the mode of transport
	    dto.setModeOfTransport(ttDAO.selectById(dto.getModeOfTransport().getId()));

	    // filling in the delivery term:
	    dto.setTermsOfDelivery(termDAO.selectById(dto.getTermsOfDelivery().getId()));

	    // filling in the country of transport at border.
	    dto.setNationalityTransferVehicle(countryDAO.selectById(dto.getNationalityTransferVehicle().getId()));

	    // filling in the procedure
	    dto.setProcedure(procDAO.selectById(dto.getProcedure().getId()));

	    // filling in the region of consumption:
	    dto.setRegionOfConsumption(regionDAO.selectById(dto.getRegionOfConsumption().getId()));

	    // filling in the nature:
	    dto.setNature(notDAO.selectNotABById(dto.getNature().getNotAId(), dto.getNature().getNotBId()));

	} catch (SQLException ex) {
	    // When one lookup fails, the references filled before it stay resolved and the rest stay
	    // id-only. The same dto is still returned.
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	}
	return dto;
    }

    /**
     * Builds a transaction view DTO object from the database resultSet,
     * extracting those values that are stored directly for this intrastat
     * entry. All other related constructed objects are ids of references to
     * other objects such as Country, Procedure etc. To construct new
     * transaction view completely one should use the populateReferences()
     * method to get the objects relating the given ids to our transaction.
     *
     * @param resultSet
     * @return the newly built transaction view object.
     */
    @Override
    public TransactionViewDTO buildObject(ResultSet resultSet) {
	// Each call builds one DTO from the result set's current row. The caller positions the row.
	TransactionViewDTO dto = new TransactionViewDTO();
	try {
	    // filling the generic information:
	    Integer oid;
	    // getInt returns 0 for SQL NULL, so a NULL foreign key becomes a reference with id 0, not
	    // a null reference.
	    oid = new Integer(resultSet.getInt("COMMODITY_CODES_ID"));
	    dto.setCommodityCode(new CommodityCodeDTO(oid));
	    dto.setVinNumber(resultSet.getString("VIN_PARTNER"));
	    oid = new Integer(resultSet.getInt("DISPATCH_COUNTRY_ID"));
	    dto.setCountryOfDispatch(new CountryDTO(oid));
	    oid = new Integer(resultSet.getInt("ORIGIN_COUNTRY_ID"));
	    dto.setCountryOfOrigin(new CountryDTO(oid));
	    dto.setDeclarationId(new Integer(resultSet.getInt("INTRASTAT_DECLARATIONS_ID")));
	    dto.setId(resultSet.getInt("ID"));
	    oid = new Integer(resultSet.getInt("TRANSPORT_TYPES_ID"));
	    dto.setModeOfTransport(new TransportTypeDTO(oid));
	    oid = new Integer(resultSet.getInt("TRANSPORT_VEHICLE_COUNTRY_ID"));
	    dto.setNationalityTransferVehicle(new CountryDTO(oid));
	    dto.setNetMass(resultSet.getBigDecimal("NET_MASS"));
	    dto.setNumber(count++);
	    // The nature is keyed by the pair of NOT_A and NOT_B ids. populateReferences resolves both
	    // together with selectNotABById.
	    dto.setNature(new NotANotBDTO(resultSet.getInt("NOT_A_CODES_ID"), resultSet.getInt("NOT_B_CODES_ID")));
	    oid = new Integer(resultSet.getInt("STATISTICAL_PROCEDURES_ID"));
	    dto.setProcedure(new ProcedureDTO(oid));
	    oid = new Integer(resultSet.getInt("CONSUMPTION_REGION_ID"));
	    dto.setRegionOfConsumption(new RegionDTO(oid));
	    // The monetary columns are read as text and parsed to Integer. NULL leaves the field
	    // unset. Text that does not parse, such as "12.5", throws NumberFormatException, which is
	    // not caught here.
	    String sval = resultSet.getString("BGN_STATISTICAL_VALUE");
	    if (sval != null) {
		dto.setStatValueBGN(new Integer(sval));
	    }
	    // Rows read back are marked EXISTS. writeTransaction writes a NULL STATE for DTOs in this
	    // state.
	    dto.setState(TransactionViewDTO.State.EXISTS);
	    BigDecimal su = resultSet.getBigDecimal("SUPPLEMENTARY_UNIT");
	    if (su != null) {
		dto.setSuppleUnit(su);
	    }
	    dto.setTermsOfDelivery(new DeliveryTermDTO(resultSet.getInt("TOD_CODE_ID")));
	    String val = resultSet.getString("BGN_VALUE");
	    if (val != null) {
		dto.setValueBGN(new Integer(val));
	    }
	    dto.setNr(resultSet.getLong("NR"));
	    String state = resultSet.getString("STATE");
	    // An empty STATE string is treated like NULL and leaves the import state unset.
	    if (state != null && state.length() > 0) {
		dto.setImportState(state);
	    }
	    // Resolving references here costs one lookup per reference for every row read.
	    populateReferences(dto);
	} catch (SQLException ex) {
	    // On a read failure the DTO keeps the fields filled before the failing column and is still
	    // returned.
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	}
	return dto;

    }

    /**
     * Updates the passed transaction data in the corresponding database table.
     * Uses the ID field in the DTO as an index for the SQL statement.
     *
     * @param dto
     * @throws SQLException
     */
    public void writeUpdateTransaction(TransactionViewDTO dto) throws SQLException {
	// The DTO's ID selects the row to change.
	writeTransaction(dto, WRITE_UPDATE_TRANSACTION_QUERY);
    }

    /**
     * Writes new transaction to the database table. Gets the max ID and adds 1.
     * Runs immediately.
     *
     * @param dto
     * @throws SQLException
     */
    public void writeNewTransaction(TransactionViewDTO dto) throws SQLException {
	// Example: if MAX(ID) is 41, the DTO gets ID 42 before the insert. The ID stays set on the DTO
	// even if the insert then fails.
	Integer maxId = selectTransactionId();
	dto.setId(new Integer(maxId + 1));
	writeTransaction(dto, WRITE_NEW_TRANSACTION_QUERY);
    }

    /**
     * Writes transaction values to database. Immediate execution of the writing
     * statement.
     *
     * @param dto
     * @throws SQLException
     */
    public void writeNewTransactionWithId(TransactionViewDTO dto) throws SQLException {
	// The caller must have set the DTO's ID, because parameter 25 is unboxed from it.
	writeTransaction(dto, WRITE_NEW_TRANSACTION_QUERY);
    }

    /**
     * Writes the transactions from the array to the data base. Runs immediately
     * without batching.
     *
     * @param transactionList
     * @throws SQLException
     */
    public void writeTransactionList(TransactionViewDTO[] transactionList) throws SQLException {
	// IDs are given out one after another from the single maximum read here. For example, with a
	// maximum of 10 and three DTOs, the DTOs get 11, 12 and 13.
	Integer maxId = selectTransactionId();

	for (TransactionViewDTO dto : transactionList) {
	    maxId += 1;
	    dto.setId(maxId);
	    // Each element opens and closes its own connection. The first failure throws and ends the
	    // loop, so the DTOs after it keep the IDs they had before.
	    writeTransaction(dto, WRITE_NEW_TRANSACTION_QUERY);
	}
    }

    /**
     * Flushes the transaction related information to the database. SPECIFY THE
     * apropriate SQL statement when invoking.
     *
     * @param dto
     * @param sql
     * @throws SQLException
     */
    private void writeTransaction(TransactionViewDTO dto, String sql) throws SQLException {
	String error = null;
	try {
	    startDBConnection();
	    preparedStatement = iomConnection.prepareStatement(sql);
	    // The declaration id, commodity code, NR and ID are bound without null checks. A null
	    // there raises an exception, which the general catch below turns into an SQLException.
	    preparedStatement.setInt(1, dto.getDeclarationId());
	    preparedStatement.setInt(2, dto.getCommodityCode().getId());
	    if (dto.getCountryOfDispatch() != null && dto.getCountryOfDispatch().getId() != null) {
		preparedStatement.setInt(3, dto.getCountryOfDispatch().getId());
	    } else {
		preparedStatement.setNull(3, Types.INTEGER);
	    }
	    if (dto.getCountryOfOrigin() != null && dto.getCountryOfOrigin().getId() != null) {
		preparedStatement.setInt(4, dto.getCountryOfOrigin().getId());
	    } else {
		preparedStatement.setNull(4, Types.INTEGER);
	    }
	    if (dto.getCountryOfArrival() != null && dto.getCountryOfArrival().getId() != null) {
		preparedStatement.setInt(5, dto.getCountryOfArrival().getId());
	    } else {
		preparedStatement.setNull(5, Types.INTEGER);
	    }
	    if (dto.getNationalityTransferVehicle() != null && dto.getNationalityTransferVehicle().getId() != null) {
		preparedStatement.setInt(6, dto.getNationalityTransferVehicle().getId());
	    } else {
		preparedStatement.setNull(6, Types.INTEGER);
	    }
	    if (dto.getTermsOfDelivery() != null && dto.getTermsOfDelivery().getId() != null) {
		preparedStatement.setInt(7, dto.getTermsOfDelivery().getId());
	    } else {
		preparedStatement.setNull(7, Types.INTEGER);
	    }
	    // Parameters 8 to 10 ignore the DTO: the location code is always 1, and the place and
	    // details are always NULL.
	    preparedStatement.setInt(8, 1); // TOD_LOCATION_CODE_ID
	    preparedStatement.setNull(9, Types.VARCHAR); // TOD_PLACE
	    preparedStatement.setNull(10, Types.VARCHAR); // TOD_DETAILS
	    if (dto.getProcedure() != null && dto.getProcedure().getId() != null) {
		preparedStatement.setInt(11, dto.getProcedure().getId());
	    } else {
		preparedStatement.setNull(11, Types.INTEGER);
	    }
	    if (dto.getModeOfTransport() != null && dto.getModeOfTransport().getId() != null) {
		preparedStatement.setInt(12, dto.getModeOfTransport().getId());
	    } else {
		preparedStatement.setNull(12, Types.INTEGER);
	    }
	    if (dto.getRegionOfConsumption() != null && dto.getRegionOfConsumption().getId() != null) {
		preparedStatement.setInt(13, dto.getRegionOfConsumption().getId());
	    } else {
		preparedStatement.setNull(13, Types.INTEGER);
	    }
	    if (dto.getNetMass() != null) {
		preparedStatement.setBigDecimal(14, dto.getNetMass());
	    } else {
		preparedStatement.setNull(14, Types.DECIMAL);
	    }
	    if (dto.getSuppleUnit() != null) {
		preparedStatement.setBigDecimal(15, dto.getSuppleUnit());
	    } else {
		// A missing supplementary unit is bound as an INTEGER-typed NULL, although a present value
		// is bound as a decimal.
		preparedStatement.setNull(15, Types.INTEGER);
	    }
	    preparedStatement.setNull(16, Types.INTEGER); // INVOICE_NUMBER
	    if (dto.getValueBGN() != null) {
		preparedStatement.setInt(17, dto.getValueBGN());
	    } else {
		preparedStatement.setNull(17, Types.INTEGER);
	    }
	    if (dto.getStatValueBGN() != null) {
		preparedStatement.setInt(18, dto.getStatValueBGN());
	    } else {
		preparedStatement.setNull(18, Types.INTEGER);
	    }

	    // The nature ids are written only as a pair. If either is missing, both columns become
	    // NULL.
	    if (dto.getNature() != null && dto.getNature().getNotAId() != null && dto.getNature().getNotBId() != null) {
		preparedStatement.setInt(19, dto.getNature().getNotAId());
		preparedStatement.setInt(20, dto.getNature().getNotBId());
	    } else {
		preparedStatement.setNull(19, Types.INTEGER);
		preparedStatement.setNull(20, Types.INTEGER);
	    }
	    if (dto.getRegionOfOrigin() != null && dto.getRegionOfOrigin().getId() != null) {
		preparedStatement.setInt(21, dto.getRegionOfOrigin().getId());
	    } else {
		preparedStatement.setNull(21, Types.INTEGER);
	    }

	    preparedStatement.setLong(22, dto.getNr());

	    // Assign the state
	    if (!dto.isRefer() || dto.isExistsState()) {
		preparedStatement.setNull(23, Types.VARCHAR);
	    } else {
		preparedStatement.setString(23, dto.getExportState());
	    }
	    if (dto.getVinNumber() != null) {
		preparedStatement.setString(24, dto.getVinNumber());
	    } else {
		preparedStatement.setNull(24, Types.VARCHAR);
	    }

	    // ID is the last parameter in both statements: a value in the insert, the WHERE key in the
	    // update.
	    preparedStatement.setInt(25, dto.getId());
	    preparedStatement.executeUpdate();
	} catch (SQLException ex) {
	    // The error is kept and rethrown only after the connection is stopped. This keeps the
	    // message but drops the original exception type and stack trace.
	    error = ex.getMessage();
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	} catch (Exception ex) {
	    error = ex.getMessage();
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	} finally {
	    try {
		stopDBConnection();
	    } catch (SQLException ex) {
		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
		// A failure while closing is thrown from finally, so it replaces any error kept from the
		// write.
		throw new SQLException(ex.getMessage());
	    }
	}
	if (error != null) {
	    throw new SQLException(error);
	}
    }

    /**
     * Retrieves the max ID from the table.
     *
     * @return An integer, representing the max TABLE_ID
     * @throws SQLException
     *
     */
    public Integer selectTransactionId() throws SQLException {
	String sql = MAX_TRANSACTION_ID_QUERY;
	String error = null;
	Integer id = null;
	try {
	    startDBConnection();
	    statement = iomConnection.createStatement();
	    resultSet = statement.executeQuery(sql);
	    // The result of next() is not checked, because an aggregate query always returns one row.
	    resultSet.next();
	    id = new Integer(resultSet.getInt("MAX_ID"));
	} catch (SQLException ex) {
	    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
	    error = ex.getMessage();
	} finally {
	    try {
		stopDBConnection();
	    } catch (SQLException ex) {
		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
		throw new SQLException(ex.getMessage());
	    }
	}
	if (error != null) {
	    throw new SQLException(error);
	}
	return id;
    }

    /**
     * Deletes all transactions related to a particular Intrastat Declaration
     * from the DB.
     *
     * @param id
     * @throws SQLException
     */
    public void deleteByDeclarationId(Integer id) throws SQLException {
	// Removes every transaction of the given declaration in a single statement through the
	// inherited executeUpdate.
	executeUpdate("DELETE FROM " + tableName + " WHERE INTRASTAT_DECLARATIONS_ID=" + id);
    }

}
