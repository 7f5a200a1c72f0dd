// Stand-in for com.google.ar.sceneform.Scene (Sceneform renderer, not served by the registry): the
// root of the scene graph and its sunlight node; nothing is drawn.
package com.google.ar.sceneform;

public class Scene extends Node {
    private final SceneView view;
    private final Node sunlight = new Node();

    public Scene(SceneView view) {
        this.view = view;
        sunlight.setParent(this);
    }

    public SceneView getView() {
        return view;
    }

    public Node getSunlight() {
        return sunlight;
    }

    public void addChild(Node child) {
        child.setParent(this);
    }

    public void removeChild(Node child) {
        if (child.getParent() == this) {
            child.setParent(null);
        }
    }
}
