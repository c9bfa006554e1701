/*
 * A View that draws each particle in a shared list on every frame. The owner supplies that list
 * with setParticles before the view first draws.
 */
package com.zenvilor.cleanerspeedbooster.Object.WeatherView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.plattysoft.leonids.Particle;

import java.util.ArrayList;

class ParticleField extends View {
    private ArrayList<Particle> particles;
    public ParticleField(Context context) {
        super(context);
    }

    public ParticleField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticleField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Locks on the list so that drawing and changes to the list by code that locks on the same
        // list object do not overlap.
        synchronized (particles) {
            for (int i = 0; i < particles.size(); i++) {
                particles.get(i).draw(canvas);
            }
        }
    }

    public void setParticles(ArrayList<Particle> particles) {
        this.particles = particles;
    }
}
