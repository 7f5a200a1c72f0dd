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

    public List<Node> getChildren() {
        return children;
    }

    public Vector3 getLocalScale() {
        return localScale;
    }

    public void setLocalScale(Vector3 scale) {
        localScale = scale;
    }
}
