// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A node of the scene tree: children, parent, position, size, scale, colour and z-index.
 * An entity has at most one parent; attaching one that already has a parent throws.
 */
public class Entity {

    private final List<Entity> mChildren = new ArrayList<>();
    private Entity mParent;
    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private int mColor = 0xFFFFFFFF;
    private int mZIndex;

    public Entity() {
        this(0, 0);
    }

    public Entity(float pX, float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    public void attachChild(Entity pEntity) {
        if (pEntity.mParent != null) {
            throw new IllegalStateException("The entity already has a parent.");
        }
        mChildren.add(pEntity);
        pEntity.mParent = this;
    }

    /**
     * Returns false, changing nothing, when pEntity is null or not a child of this entity.
     */
    public boolean detachChild(Entity pEntity) {
        if (pEntity == null || !mChildren.remove(pEntity)) {
            return false;
        }
        pEntity.mParent = null;
        return true;
    }

    public void detachChildren() {
        for (Entity child : mChildren) {
            child.mParent = null;
        }
        mChildren.clear();
    }

    /**
     * Orders the children by z-index, lowest first; children with equal z-index keep their order.
     */
    public void sortChildren() {
        mChildren.sort(Comparator.comparingInt(child -> child.mZIndex));
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public Entity getChildByIndex(int pIndex) {
        return mChildren.get(pIndex);
    }

    public Entity getParent() {
        return mParent;
    }

    public void setPosition(float pX, float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setSize(float pWidth, float pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setScale(float pScale) {
        this.mScaleX = pScale;
        this.mScaleY = pScale;
    }

    public float getWidthScaled() {
        return mWidth * mScaleX;
    }

    public float getHeightScaled() {
        return mHeight * mScaleY;
    }

    /**
     * The colour as a packed int, as the caller gives it.
     */
    public void setColor(int pColor) {
        this.mColor = pColor;
    }

    public int getColor() {
        return mColor;
    }

    public void setZIndex(int pZIndex) {
        this.mZIndex = pZIndex;
    }
}
