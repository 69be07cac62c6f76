/*
 * Shows a status bar with a state text on the left, a right-aligned message with an optional icon,
 * and a small indeterminate progress bar. The labels, progress bar and timer are static but are
 * created only in the constructor. One JXStatusPanel must therefore be built before any static
 * method is called, and building another replaces the shared components that every static call
 * then targets. notifyMessage writes a message and starts a five-second timer; when it fires,
 * actionPerformed calls clearMessage, which stops the timer and empties the label. writeMessage
 * stops any pending timer, so a plain message stays until it is replaced or cleared.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Custom component used to feedback application state.
 * This component is positioned in the southern part of the main application window,
 * and displays the following:
 * <ul>
 * <li>A Data-State text, such as (MODIFIED, NEW, etc), on the left side, optional. <br>
 * <li>A message text with an optional icon.<br>
 * <li>A progress bar (Indeterminate) on the right side, optional.<br>
 * </ul><br>
 * The application task will use this panel to display informative messages,
 * and display an indeterminate progress bar to notify a task is in progress.
 */
public class JXStatusPanel extends JPanel implements ActionListener {

    /**
     * Creates a new instance of this JXStatusPanel
     */
    public JXStatusPanel() {
        initComponents();
        // The constructed panel is the timer's listener, so timed clearing always goes through
        // this instance's clearMessage.
        timer = new Timer(delay, this);
    }

    /**
     * Sets an indeterminate progress bar on the right side of the panel.
     */
    public static void setBusyState(boolean busy) {
        // True starts the indeterminate animation that signals a running task; false returns the
        // bar to its idle look.
        stateBar.setIndeterminate(busy);
    }

    /**
     * Sets the icon of the message label.
     */
    public static void setMessageIcon(ImageIcon messageIcon) {
        messageLabel.setIcon(messageIcon);
    }

    /**
     * Clears the icon of the message label.
     */
    public static void clearMessageIcon() {
        messageLabel.setIcon(null);
    }

    /**
     * Sets text to display state of application (NEW, MODIFIED, etc).
     */
    public static void setStateText(String s) {
        stateLabel.setText(s);
    }

    /**
     * Clears the state text present on the left side of the status panel.
     */
    public static void clearStateText() {
        stateLabel.setText("");
    }

    /**
     * Notifies the timer that the delay period has elapsed.
     * This timer causes the displayed message to be cleared.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // clearMessage also stops the timer, so although a Swing Timer repeats by default, each
        // start clears the message only once.
        clearMessage();
    }

    /**
     * Displays a message in the status panel.
     */
    public static void writeMessage(String s) {

        // whether the timer is already running
        if (timer.isRunning())
            timer.stop(); // shut down the timer so the new message will be displayed for the entire time delay
        messageLabel.setText(s);
    }

    /**
     * Clears the message present in the status panel.
     */
    public void clearMessage() {
        // Stopping first means a manual clear also cancels any pending timed clear.
        if (timer.isRunning()) // whether the timer is running
            timer.stop(); // stop the timer
        messageLabel.setText("");
    }

    /**
     * Sets a temporary message in the status panel.
     * After a period of time defined for the delay variable has elapsed,
     * the message will be removed from the status panel.
     */
    public static void notifyMessage(String s) {

        // write message
        writeMessage(s);

        // whether the timer is running
        if (timer.isRunning()) // stop the timer
            timer.stop();
        // Resetting the initial delay and restarting gives each notification a full 5000 ms: with
        // two calls 3 seconds apart, the second message clears 5 seconds after it, at the 8-second
        // mark.
        timer.setInitialDelay(delay); // time delay in milliseconds
        timer.start(); // start the timer
    }

    /**
     * Row 0 is a separator across all three columns, and row 1 holds the state label, the message
     * label and the progress bar. The state and message columns share the extra width equally
     * (weightx 1.0 each), while the progress bar stays at 40 by 16 pixels anchored east.
     */
    private void initComponents() {
        separator = new JSeparator();
        stateLabel = new JLabel();
        messageLabel = new JLabel();
        stateBar = new JProgressBar();
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(separator, gridBagConstraints);
        stateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        stateLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 6, 1, 11);
        add(stateLabel, gridBagConstraints);
        messageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        messageLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(messageLabel, gridBagConstraints);
        stateBar.setMinimumSize(new Dimension(40, 16));
        stateBar.setPreferredSize(new Dimension(40, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 12, 1, 5);
        add(stateBar, gridBagConstraints);
    }

    /**
     * Used both as the timer's delay between repeats and as its initial delay in notifyMessage.
     */
    private static final int delay = 5000; // timer time delay in milliseconds

    private static Timer timer;
    private static JLabel messageLabel;
    private JSeparator separator;
    private static JProgressBar stateBar;
    private static JLabel stateLabel;
}
