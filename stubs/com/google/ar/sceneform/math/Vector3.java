// Stand-in for com.google.ar.sceneform.math.Vector3 (Sceneform, not served by the registry): a
// plain 3D vector.
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
