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

    public static Vector3 subtract(Vector3 lhs, Vector3 rhs) {
        return new Vector3(lhs.x - rhs.x, lhs.y - rhs.y, lhs.z - rhs.z);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Vector3)) {
            return false;
        }
        Vector3 v = (Vector3) other;
        // Compares exactly; Sceneform's Vector3 compares within a small tolerance.
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[] {x, y, z});
    }
}
