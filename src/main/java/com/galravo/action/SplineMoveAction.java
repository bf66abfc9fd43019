/*
 * Moves an actor to a fixed point along a curve. begin() builds a Catmull-Rom spline from the
 * actor's position through two offset detour points and a point two thirds of the way to the
 * target, and sets the duration from the straight-line distance. update() samples the spline at
 * the action's percent each frame.
 */
package com.galravo.action;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SplineMoveAction extends TemporalAction {
    private float targetX;
    private float targetY;
    CatmullRomSpline<Vector2> spline;
    private float startX;
    private float startY;
    Vector2 position;

    public static SplineMoveAction create(float x, float y) {
        SplineMoveAction action = new SplineMoveAction();
        action.targetX = x;
        action.targetY = y;
        return action;
    }

    @Override
    protected void update(float percent) {
        position = new Vector2();
        spline.valueAt(
                position,
                percent);

        actor.setPosition(position.x, position.y);
    }

    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();

        // The first and last points are doubled because a non-continuous Catmull-Rom spline spans
        // only from its second to its second-to-last point, so the path starts exactly at the
        // actor and ends exactly at the target.
        Vector2 points[] = {
                new Vector2(startX, startY),
                new Vector2(startX, startY),
                new Vector2(startX + 60, startY - 60),
                new Vector2(startX - 90, startY - 60),
                new Vector2(startX + (targetX - startX) * 2 / 3, startY + (targetY - startY) * 2 / 3),
                new Vector2(targetX, targetY),
                new Vector2(targetX, targetY)
        };
        spline = new CatmullRomSpline<Vector2>(points, false);

        float distance = (float) Math.sqrt((targetY - startY)*(targetY - startY) + (targetX - startX)*(targetX - startX));
        // The move takes 0.3 s per 100 units of straight distance, so a 300-unit move takes 0.9 s.
        setDuration(0.3f * distance / 100);
    }
}
