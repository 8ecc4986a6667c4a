package com.norteto.tlc3000.network.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.norteto.tlc3000.network.client.entities.Camera;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class CamTableModelTest {

    private static Camera camera(String json) {
        return new Gson().fromJson(json, Camera.class);
    }

    @Test
    void keepsOneRowPerSerialSortedBySerial() {
        CamTableModel model = new CamTableModel();
        model.addCamera(camera("{\"v\":2,\"serial\":\"B\",\"ip\":\"198.51.100.1\"}"));
        model.addCamera(camera("{\"v\":2,\"serial\":\"A\",\"ip\":\"198.51.100.2\",\"env_ip\":\"203.0.113.2\"}"));
        model.addCamera(camera("{\"v\":2,\"serial\":\"B\",\"ip\":\"198.51.100.3\"}"));

        assertEquals(2, model.getRowCount());
        assertEquals("A", model.getValueAt(0, 0));
        assertEquals("203.0.113.2", model.getValueAt(0, 2));
        assertEquals("B", model.getValueAt(1, 0));
        // The repeated serial replaced its row.
        assertEquals("198.51.100.3", model.getValueAt(1, 1));
        String notAvailable = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle").getString("not_available");
        assertEquals(notAvailable, model.getValueAt(1, 2));
    }
}
