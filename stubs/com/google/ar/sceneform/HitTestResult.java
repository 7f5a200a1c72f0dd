// Stand-in for com.google.ar.sceneform.HitTestResult (Sceneform, not served by the registry): the
// node a touch hit, if any, and how far away.
package com.google.ar.sceneform;

public class HitTestResult {
    private Node node;
    private float distance = Float.MAX_VALUE;

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
