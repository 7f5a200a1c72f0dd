// Stand-in for com.google.ar.sceneform.Node (Sceneform renderer, not served by the registry): a
// scene node that holds its parent, children and local scale; it draws nothing.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private Node parent;
    private final List<Node> children = new ArrayList<>();
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private Vector3 worldPosition = new Vector3();
    private boolean enabled = true;

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * Hands out the live list, so callers can change it; Sceneform's list is read-only.
     */
    public List<Node> getChildren() {
        return children;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Kept apart from the parent and scale; Sceneform derives the world position from the parent's
     * transform.
     */
    public Vector3 getWorldPosition() {
        return new Vector3(worldPosition.x, worldPosition.y, worldPosition.z);
    }

    public void setWorldPosition(Vector3 position) {
        worldPosition = new Vector3(position.x, position.y, position.z);
    }

    public Vector3 getLocalScale() {
        return localScale;
    }

    public void setLocalScale(Vector3 scale) {
        localScale = scale;
    }
}
