/*
 * Main window that shows cameras in a table backed by the shared CamTableModel and offers Scan and
 * Set actions. Scan empties the table and sends a ping through the UDP client; Set, enabled only
 * while a row is selected, opens a modal SetDialog for that row's camera with the same client. The
 * model and client must be non-null and are kept for the frame's lifetime.
 */
package com.norteto.tlc3000.network.client;

import com.norteto.tlc3000.network.client.entities.Camera;

import java.awt.EventQueue;
import java.util.Objects;

public class MainFrame extends javax.swing.JFrame {

    private final CamTableModel camTableModel;
    private final UDPClient udpClient;

    /**
     * Creates new form MainFrame
     */
    public MainFrame(CamTableModel camTableModel, UDPClient udpClient) {
        this.camTableModel = Objects.requireNonNull(camTableModel);
        this.udpClient = Objects.requireNonNull(udpClient);
        initComponents();
    }

    public void scan() {
        // Must run on the event thread because reset fires table-model events that the table
        // handles during the call.
        assert EventQueue.isDispatchThread();
        // Cleared before the ping so the table starts empty for this scan.
        camTableModel.reset();
        udpClient.sendPing();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        camTableScroll = new javax.swing.JScrollPane();
        camTable = new javax.swing.JTable();
        scanButton = new javax.swing.JButton();
        setButton = new javax.swing.JButton();

        // Closing the main window ends the whole JVM, including the daemon server thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle"); // NOI18N
        setTitle(bundle.getString("title")); // NOI18N

        // The table reads rows and columns straight from the shared model and redraws on its
        // events.
        camTable.setModel(camTableModel);
        camTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Column order stays as the model defines it.
        camTable.getTableHeader().setReorderingAllowed(false);

        // Keeps Set in step with the selection; any selection change, including clearSelection,
        // re-evaluates it.
        camTable.getSelectionModel().addListSelectionListener((e) -> {
            setButton.setEnabled(camTable.getSelectedRow() >= 0);
        });
        camTableScroll.setViewportView(camTable);

        scanButton.setText(bundle.getString("button.scan")); // NOI18N
        scanButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scanButtonActionPerformed(evt);
            }
        });

        setButton.setText(bundle.getString("button.set")); // NOI18N
        // Starts disabled because no row is selected yet.
        setButton.setEnabled(false);
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(camTableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(scanButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(setButton)
                .addContainerGap())
        );

        // Scan and Set get equal widths here and equal heights below.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {scanButton, setButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(camTableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(scanButton)
                    .addComponent(setButton))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {scanButton, setButton});

        pack();
    }

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int selectedRow = camTable.getSelectedRow();
        if (selectedRow >= 0) {
            // Clearing the selection first disables Set through the listener; the row index is
            // already saved.
            camTable.clearSelection();
            // No row sorter is set here, so the view row equals the model row.
            Camera camera = camTableModel.getCamera(selectedRow);
            SetDialog dialog = new SetDialog(this, camera, udpClient);
            dialog.setLocationRelativeTo(this);
            // Modal, so this call returns only after the SetDialog closes.
            dialog.setVisible(true);
        }
    }

    private void scanButtonActionPerformed(java.awt.event.ActionEvent evt) {
        scan();
    }

    private javax.swing.JTable camTable;
    private javax.swing.JScrollPane camTableScroll;
    private javax.swing.JButton scanButton;
    private javax.swing.JButton setButton;
}
