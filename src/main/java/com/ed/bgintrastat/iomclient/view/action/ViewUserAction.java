/*
 * Reads or updates the program's own operator record (Constants.DEFAULT_OPERATOR_ID) for
 * UserPanel through OperatorDAO, chosen by the mode in input[0]. READ_MODE puts the OperatorDTO in
 * the event data; WRITE_MODE writes the OperatorDTO in input[1]. A SQLException is logged and
 * turned into a SEVERE event with its message as the only message, for which the panel shows a
 * system error.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewUserAction implements ModelAction {

    public static final String READ_MODE = "READ_MODE";
    public static final String WRITE_MODE = "WRITE_MODE";

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        OperatorDAO operatorDAO = new OperatorDAO();
        try {
            if (READ_MODE.equals(input[0])) {
                event.setData(operatorDAO.selectById(Constants.DEFAULT_OPERATOR_ID));
            } else if (WRITE_MODE.equals(input[0])) {
                operatorDAO.writeUpdateOperatorDetails((OperatorDTO) input[1]);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
