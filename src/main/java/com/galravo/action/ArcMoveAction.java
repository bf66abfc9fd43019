/*
 * Moves an actor to a fixed point along a hop-shaped arc. begin() reads the start position and
 * picks a random rise height, and derives the turning time and total duration from that height.
 * update() places the actor from the elapsed time rather than from percent, using one pair of
 * Easing calls before the turning time and another pair after it.
 */
package com.galravo.action;

import com.galravo.core.Easing;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ArcMoveAction extends TemporalAction {
    private float targetX;
    private float targetY;
    private float startX;
    private float startY;
    private float riseHeight;
    private float phaseTime;

    public static ArcMoveAction create(float x, float y) {
        ArcMoveAction action = new ArcMoveAction();
        action.targetX = x;
        action.targetY = y;
        return action;
    }

    @Override
    protected void update(float percent) {
        float x, y;

        // Until phaseTime x covers a quarter of the horizontal distance while y rises. After that,
        // x covers the other three quarters while y falls to targetY.
        if (getTime() <= phaseTime) {
            x = Easing.linear(getTime(), startX, (targetX - startX) / 4, phaseTime);
            y = Easing.easeOutQuad(getTime(), startY, riseHeight, phaseTime);
        } else {
            // The second phase starts from the quarter point, so x does not jump at the turning
            // time.
            x = Easing.linear(getTime() - phaseTime, startX + (targetX - startX) / 4, (targetX - startX) * 3 / 4, getDuration() - phaseTime);
            y = Easing.easeInQuad(getTime() - phaseTime, startY + riseHeight, targetY - (startY + riseHeight), getDuration() - phaseTime);
        }

        actor.setPosition(x, y);
    }

    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();

        // tinh toan phaseTime
        riseHeight = MathUtils.random(30, 100);
        // riseHeight is a whole number from 30 to 100, so the rise takes 0.1 to about 0.33 s; a
        // height of 60 gives 0.2 s. The fall adds one second per 620 units of vertical gap. For
        // example, start y 100, rise 60 and target y 400 add 240/620, about 0.39 s.
        phaseTime = 0.2f * riseHeight / 60;
        setDuration(phaseTime + Math.abs((targetY - (startY + riseHeight)) * 1f / 620));
    }
}
