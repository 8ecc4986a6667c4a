/*
 * Lets the user pick one sending address from a modal list. The list model reads the given
 * addresses directly, so list row i is address i, and the Set button copies the selected address
 * into selectedAddress and disposes the dialog. Callers show the dialog, wait for the modal
 * setVisible to return, then read getSelectedAddress.
 */
package com.norteto.tlc3000.network.client;

import java.awt.Frame;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;

public final class InterfaceDialog extends javax.swing.JDialog {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle");

    private final List<SendingAddress> sendingAddresses;
    /**
     * Stays null when the dialog is closed by its window control or Set is pressed with no row
     * selected.
     */
    private SendingAddress selectedAddress;

    /**
     * Creates new form InterfaceDialog
     */
    public InterfaceDialog(List<SendingAddress> sendingAddresses) {
        // The cast picks the Frame-owner constructor; with a null owner Swing supplies a shared
        // hidden owner frame.
        super((Frame) null, Dialogs.getTitleText(BUNDLE.getString("title")), true);
        this.sendingAddresses = Objects.requireNonNull(sendingAddresses);
        initComponents();
        // Must follow initComponents, which creates setButton; Enter then triggers Set.
        getRootPane().setDefaultButton(setButton);
        if (!sendingAddresses.isEmpty()) {
            // The first address is preselected, so pressing Set or Enter at once picks it.
            interfaceList.setSelectedIndex(0);
        }
    }

    public SendingAddress getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        label = new javax.swing.JLabel();
        interfaceListScroll = new javax.swing.JScrollPane();
        interfaceList = new javax.swing.JList<>();
        setButton = new javax.swing.JButton();

        // Closing the window disposes it without setting selectedAddress, which getSelectedAddress
        // then reports as null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle"); // NOI18N
        label.setText(bundle.getString("label.network_interfaces")); // NOI18N

        // Rows are the addresses' toString values in list order.
        interfaceList.setModel(new InterfaceListModel());
        interfaceList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        interfaceListScroll.setViewportView(interfaceList);

        setButton.setText(bundle.getString("button.set")); // NOI18N
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The list area stretches with the dialog while the Set button stays at the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(interfaceListScroll, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE)
                    .addComponent(label, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(setButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(interfaceListScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(setButton)
                .addContainerGap())
        );

        pack();
    }

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int index = interfaceList.getSelectedIndex();
        // With no selection the index is -1 and selectedAddress is left unchanged.
        if (index >= 0) {
            this.selectedAddress = sendingAddresses.get(index);
        }
        dispose();
    }

    private javax.swing.JList<String> interfaceList;
    private javax.swing.JScrollPane interfaceListScroll;
    private javax.swing.JLabel label;
    private javax.swing.JButton setButton;

    private class InterfaceListModel extends AbstractListModel<String> {

        @Override
        public int getSize() {
            // Read on every call, so the model always reflects the list given to the constructor.
            return sendingAddresses.size();
        }

        @Override
        public String getElementAt(int i) {
            return sendingAddresses.get(i).toString();
        }
    }

}
