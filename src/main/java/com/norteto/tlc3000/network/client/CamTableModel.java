/*
 * Keeps discovered cameras as table rows, one row per serial, sorted by serial. addCamera and
 * reset change a sorted map and rebuild an immutable snapshot of its keys; row lookups go through
 * that snapshot back into the map, and every change fires a full data-changed event so the table
 * re-reads all rows.
 */
package com.norteto.tlc3000.network.client;

import com.google.common.collect.ImmutableList;
import com.norteto.tlc3000.network.client.entities.Camera;

import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class CamTableModel extends AbstractTableModel {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle");

    /**
     * Keyed by serial, so a camera with a known serial replaces the earlier entry and adds no row.
     */
    private final SortedMap<String, Camera> cameras = new TreeMap<>();

    /**
     * Sorted copy of the map's keys; a serial's position here is its row index.
     */
    private List<String> serials = ImmutableList.of();

    public void addCamera(Camera camera) {
        cameras.put(camera.getSerial(), camera);
        // Rebuilt on each add because a new serial can land anywhere: with "B" shown, adding "A"
        // gives [A, B] and moves B to row 1, which is why a full data-changed event is fired
        // rather than a row insert.
        serials = ImmutableList.copyOf(cameras.keySet());
        fireTableDataChanged();
    }

    public void reset() {
        cameras.clear();
        serials = ImmutableList.of();
        fireTableDataChanged();
    }

    public Camera getCamera(int rowIndex) {
        // An index outside 0..size-1 throws from the list lookup.
        return cameras.get(serials.get(rowIndex));
    }

    @Override
    public int getColumnCount() {
        // Must match the cases in getColumnName and getValueAt.
        return 6;
    }

    @Override
    public String getColumnName(int columnIndex) {
        String key;
        switch (columnIndex) {
            case 0:
                key = "label.serial";
                break;
            case 1:
                key = "label.ip";
                break;
            case 2:
                key = "label.env_ip";
                break;
            case 3:
                key = "label.netmask";
                break;
            case 4:
                key = "label.gateway";
                break;
            case 5:
                key = "label.dns";
                break;
            default:
                throw new AssertionError("unexpected column: " + columnIndex);
        }
        return BUNDLE.getString(key);
    }

    @Override
    public int getRowCount() {
        return serials.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Camera camera = getCamera(rowIndex);
        switch (columnIndex) {
            case 0:
                return camera.getSerial();
            case 1:
                return camera.getIp();
            case 2: {
                String env_ip = camera.getEnv_ip();
                // A camera with no environment IP shows the localized not-available text instead
                // of an empty cell.
                return env_ip == null ? BUNDLE.getString("not_available") : env_ip;
            }
            case 3:
                return camera.getNetmask();
            case 4:
                return camera.getGateway();
            case 5:
                return camera.getDns();
            default:
                throw new AssertionError("unexpected column: " + columnIndex);
        }
    }
}
