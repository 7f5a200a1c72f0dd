// Stand-in for com.google.ar.sceneform.Camera (Sceneform, not served by the registry): the scene's
// camera node; with no ARCore pose it stays where it is put.
package com.google.ar.sceneform;

public class Camera extends Node {
}
