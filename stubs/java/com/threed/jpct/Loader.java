/*
 * Stand-in for jPCT-AE's Loader (jPCT-AE is a renderer that no registry here serves): reads the
 * vertices ("v x y z" lines) of an OBJ file, one object for each "o" or "g" group. Materials and
 * faces are not read, as nothing is drawn.
 */
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Loader {

    public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale)
            throws IOException {
        List<Object3D> objects = new ArrayList<>();
        List<SimpleVector> vertices = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(obj, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if ((parts[0].equals("o") || parts[0].equals("g")) && !vertices.isEmpty()) {
                objects.add(new Object3D(vertices));
                vertices = new ArrayList<>();
            } else if (parts[0].equals("v") && parts.length >= 4) {
                vertices.add(new SimpleVector(Float.parseFloat(parts[1]) * scale,
                        Float.parseFloat(parts[2]) * scale, Float.parseFloat(parts[3]) * scale));
            }
        }
        if (!vertices.isEmpty()) {
            objects.add(new Object3D(vertices));
        }
        return objects.toArray(new Object3D[0]);
    }
}
