// Stand-in for AndEngine: holds the options, managers and scene; no OpenGL, no drawing, no game loop.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {

    private final EngineOptions mEngineOptions;
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private Scene mScene;

    public Engine(EngineOptions pEngineOptions) {
        this.mEngineOptions = pEngineOptions;
    }

    /**
     * There is no separate update thread: the caller's thread is it, so the runnable runs at once.
     */
    public void runOnUpdateThread(Runnable pRunnable) {
        pRunnable.run();
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public void setScene(Scene pScene) {
        this.mScene = pScene;
    }
}
