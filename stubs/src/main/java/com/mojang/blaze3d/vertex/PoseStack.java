// Stand-in for Blaze3D's PoseStack; the stand-in draws nothing, so transforms are not kept.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void popPose() {
    }
}
