// Stand-in for AndEngine: the root entity of a scene; no OpenGL, no drawing.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;

public class Scene extends Entity {

    public Scene() {
        super();
    }
}
