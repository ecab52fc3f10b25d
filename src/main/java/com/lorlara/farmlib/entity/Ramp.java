/*
 * Builds a static trapezoid ramp from level XML and draws it filled with a tiled texture. The
 * constructor turns width, height and tri_width, given in pixels, into four polygon vertices in
 * world units. A negative height gives a flipped ramp and a negative width a mirrored one, and the
 * same vertices are traced into an Android Path for drawing. addToWorld replaces the base setup
 * with a static body turned by pi and placed so that the shape is centred on the spawn point.
 * drawFrame moves the canvas onto the body and shifts the texture by the ramp's pixel position.
 */
package com.lorlara.farmlib.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.lorlara.farmfree.R;
import com.lorlara.ui.BitmapLoader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Ramp extends PhysicsEntity  {
    private final Path path;
    private final PolygonShape shape;
    private Matrix matrix;

    private int textureHeight;
    private int textureWidth;
    private boolean mirrored = false;
    private float triWidth;
    private float height;
    private float width;

    private final Paint paint;
    private boolean flipY = false;

    public Ramp() {
        this(150,100,25);
    }

    private Ramp(float width, float height, float triWidth) {
        this.width = width;
        this.height = height;

        final Vector2 verts[];

        // The stored height is made positive, but the vertices use the raw arguments. Height -100,
        // width 150 and tri 25 give (0,0), (0.25,-1), (1.75,-1), (2,0), and triWidth is stored as
        // -25.
        if (height < 0) {
            this.height = -height;
            this.triWidth = -triWidth;
            flipY = true;
            verts = new Vector2[] {
                    new Vector2(),
                    new Vector2(triWidth/100f, height/100f),
                    new Vector2((triWidth+width)/100f, height/100f),
                    new Vector2((width+triWidth*2f)/100f, 0f),
            };
        } else if (width < 0) {
            // The stored width becomes positive and triWidth is negated, while the vertices use
            // the raw values: width -150 with tri 25 gives (0,0), (0.25,1), (-1.25,1), (-1,0).
            this.width = -width;
            this.triWidth = -triWidth;
            mirrored = true;
            verts = new Vector2[] {
                    new Vector2(),
                    new Vector2(triWidth/100f, height/100f),
                    new Vector2((triWidth+width)/100f, height/100f),
                    new Vector2((width+triWidth*2f)/100f, 0f),
            };
        } else {
            this.height = height;
            this.width = width;
            this.triWidth = triWidth;
            // Width 150, height 100 and tri 25 give (2,0), (1.75,1), (0.25,1), (0,0), which is the
            // reverse order of the other two cases.
            verts = new Vector2[] {
                    new Vector2((width+triWidth*2f)/100f, 0f),
                    new Vector2((triWidth+width)/100f, height/100f),
                    new Vector2(triWidth/100f, height/100f),
                    new Vector2(),
            };
        }

        this.shape = new PolygonShape();
        this.shape.set(verts);

        paint = new Paint();

        // The pattern tiles in both directions; its size is kept to wrap the texture offset in
        // drawFrame.
        final Bitmap tex = BitmapLoader.load(R.drawable.stage_pattern);
        final BitmapShader bs = new BitmapShader(tex, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        textureHeight = tex.getHeight();
        textureWidth = tex.getWidth();
        matrix = new Matrix();
        paint.setShader(bs);

        path = new Path();

        for (int i=0;i<shape.getVertexCount();i++) {
            Vector2 vec = new Vector2();
            shape.getVertex(i, vec);
            // A new Path begins at the origin, and every vertex set includes (0,0), so drawing
            // lines to each vertex (in pixels, world times 100) and closing the path traces the
            // polygon outline.
            path.lineTo(vec.x * 100, vec.y * 100);
        }

        path.close();
    }

    public static Ramp fromXml(XmlPullParser pp) throws IOException, XmlPullParserException {
        final float width = Float.parseFloat(pp.getAttributeValue(null, "width"));
        final float height = Float.parseFloat(pp.getAttributeValue(null, "height"));
        // All three sizes are read before construction, because their signs decide the shape; if
        // any one is missing, parseFloat throws.
        final float trianglewidth = Float.parseFloat(pp.getAttributeValue(null, "tri_width"));

        final Ramp ramp = new Ramp(width, height,trianglewidth);

        int eventType;

        // Skips to the next start tag or the end of the document; the position is only read if
        // that tag is Body, otherwise the ramp keeps a zero spawn.
        do {
            eventType = pp.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

        if (eventType == XmlPullParser.START_TAG && pp.getName().equals("Body")) {
            ramp.loadFromXml(pp);
        }

        return ramp;

    }

    @Override
    public void drawFrame(Canvas c, int offsetX, int offsetY) {

        // Needs addToWorld to have run first, since body is used without a null check; save and
        // restore keep the canvas transform unchanged for whatever is drawn next.
        c.save();
        final Matrix m = c.getMatrix();
        // The path is rotated about its local origin, then mapped through the existing canvas
        // matrix, then moved to the body's pixel position less the camera offset.
        m.preRotate((float)Math.toDegrees(body.getAngle()));
        m.postTranslate(getPixelPosition().x - offsetX, getPixelPosition().y - offsetY);
        c.setMatrix(m);

        matrix.reset();
        matrix.setScale(1, 1);
        // Offsets the texture by the position modulo the tile size; for example, x = 530 with a
        // 64-pixel tile shifts it by 18.
        matrix.preTranslate(getPixelPosition().x % textureWidth, getPixelPosition().y % textureHeight);
        Shader shader = paint.getShader();
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        c.drawPath(path, paint);
        c.restore();
    }

    @Override
    public void addToWorld(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.active = true;

        if (shape != null) {

            if (spawnPosition == null) {
                spawnPosition = new Vector2();
            }

            bodyDef.type = BodyType.StaticBody;
            // With the half turn mapping local (x,y) to (-x,-y), spawn (300,400) and sizes
            // 150/100/25 put the body at (4.0,4.5), so the shape spans x 200–400 and y 350–450.
            // That is centred on the spawn point, with the 200-pixel base at y 450.
            bodyDef.position.x = (spawnPosition.x + ((width + triWidth*2f)/2f)) / 100f;
            bodyDef.position.y = (spawnPosition.y + (height/2f)) / 100f;
            bodyDef.angle = (float) Math.PI;

            if (flipY) {
                // For the flipped example (height -100), the body sits at (4.0,3.5), and the ramp
                // again spans y 350–450 around the spawn point, now with its long edge at y 350.
                bodyDef.position.x = (spawnPosition.x + ((width + (Math.abs(triWidth)*2f))/2f)) / 100f;
                bodyDef.position.y = (spawnPosition.y - (height/2f)) / 100f;

            }
            
            if (mirrored) {
                // For the mirrored example (width -150, tri 25), x = spawn.x - 50, so the shape
                // spans spawn.x ± 75, with its 100-pixel edge at spawn.y + 50 and its 150-pixel
                // edge at spawn.y - 50.
                bodyDef.position.x = (spawnPosition.x - ((width + triWidth*2f)/2f)) / 100f;

            }
            
            body = world.createBody(bodyDef);
            final Fixture fixture = body.createFixture(shape, 1);
            fixture.setFriction(0.8f);
            fixture.setRestitution(0.4f);
            body.setUserData(this);
        }
    }
}
