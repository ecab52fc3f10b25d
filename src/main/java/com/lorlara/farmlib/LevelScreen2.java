/*
 * Runs one level of a slingshot physics game: a Box2D world measured at 100 px per metre, a
 * depth-sorted sprite list drawn on an Android Canvas, a queue of animals to launch and a
 * scrolling camera. Control moves through a small state machine: zoom to first bird, aiming,
 * flight, panning and level end. setState does the entry work for each state, and update steps
 * physics and sprites once per frame, ending a flight on timeout or once nothing moves. Touch
 * handlers aim and fire. beginContact turns collisions into kills and score popups, and endFlight
 * counts the foxes still in the world to choose the next state. The results are saved through
 * LevelScore, and dialogs run on the UI thread.
 */
package com.lorlara.farmlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.lorlara.common.SoundPlayer;
import com.lorlara.common.Util;
import com.lorlara.farmfree.R;
import com.lorlara.farmlib.entity.Animal;
import com.lorlara.farmlib.entity.FoxEntity;
import com.lorlara.farmlib.entity.PhysicsEntity;
import com.lorlara.farmlib.entity.PropEntity;
import com.lorlara.farmlib.ui.EndLevelListener;
import com.lorlara.ui.Animatable;
import com.lorlara.ui.BitmapFont;
import com.lorlara.ui.BitmapLoader;
import com.lorlara.ui.Sprite;
import com.lorlara.ui.SpriteList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class LevelScreen2 implements ContactListener, EndLevelListener {
	/**
	 * Frame budget for one shot, checked in update: 100 divided by the canvas frame delay, cast to
	 * int, times 40.
	 */
	private static final int flightLimit = (int)(100L / BirdsCanvas.frameDelay) * 40;
	/**
	 * Shared by every instance and reused by drawCircleBitmap, so no Paint is allocated per dot.
	 */
	private static final Paint paint = new Paint();
	private static final RectF rectF = new RectF();
	/**
	 * Once-per-shot sound flags, cleared on entering STATE_AIMING; impactSoundPlayed also stops
	 * camera follow on the next touch.
	 */
	private boolean cowSoundPlayed;
	private boolean horseWhinnyPlayed;
	private boolean impactSoundPlayed;
	private boolean launchPending;
	/**
	 * Blend factor between the current view and targetViewX/Y used by draw. setState resets it to
	 * 0 and some states start it at 0.5; each frame update adds 0.03 * dclock / 75.
	 */
	private float cameraT;
	private int targetViewX;
	private int targetViewY;
	/**
	 * Last touch point, used by onTouchDrag to turn finger movement into a pan delta.
	 */
	private int touchX;
	private int touchY;
	
	static {
		paint.setAntiAlias(true);
	}

	private int lastTouchX;
	/**
	 * Set when a touch lands near the bird while aiming; drags then set the launch offset instead
	 * of panning.
	 */
	private boolean pulling;
	/**
	 * Frames since the last setState; it drives the intro delay, trail sampling and flight
	 * timeouts.
	 */
	private int frameCount;
	/**
	 * While set, the zoom waits 20 frames and draw fades in from black over the first 8 frames.
	 */
	private boolean showIntro;
	/**
	 * Starts as the level's bird count and selects how leftover birds turn into ribbons at level
	 * end.
	 */
	private int levelMode;
	Dialog dialog;
	Animal activeBird;
	/**
	 * Every drawable, physics entities included. update sorts it by descending depth and draw
	 * walks it backwards, so low depths are painted first.
	 */
	private SpriteList sprites;
	private int viewX;
	private int viewY;
	int worldWidth;
	
	int worldHeight;
	/**
	 * When set, draw keeps activeBird in view and copies the result into the target view.
	 */
	private boolean followBird;
	int state;
	int score;
	int highScore;
	int birdsLeft;
	/**
	 * Number of samples written to trailBufferAlt for the current shot.
	 */
	int pinCount;
	private int trailSkip;
	/**
	 * Turned on when aiming starts and off by the first contact in flight, so the trail ends at
	 * the first impact.
	 */
	private boolean recordingTrail;
	int groundOffset;
	boolean levelWon;
	/**
	 * Pull offset in pixels from the bird's rest point, clamped to length 70 in onTouchDrag;
	 * releaseBird launches against it.
	 */
	int launchDx, launchDy;
	/**
	 * Trail samples packed as (x << 16) | y and ended by -1. trailBuffer holds the last finished
	 * shot and trailBufferAlt the one in flight; endFlight swaps them.
	 */
	int trailBuffer[] = new int[128];
	int trailBufferAlt[] = new int[128];
	private final BackgroundRenderer backdrop = new BackgroundRenderer();
	private int ambianceSoundId = -1;
	final SelectionLine leftBand = new SelectionLine(this);
	final SelectionLine rightBand = new SelectionLine(this);
	/**
	 * Gravity is +10 on y because y grows downward, as on screen. resetWorld replaces this world.
	 */
	private World world = new World(new Vector2(0, 10), true);
	Random random = new Random();
	private final BitmapFont scoreFont = FontCache.getFont(FontStyle.FONT_SCORE);
	private boolean levelEnded = false;
	/**
	 * Animals not yet launched; index 0 goes next. It is filled from the LevelLoader in
	 * initSprites.
	 */
	ArrayList queuedBirds = new ArrayList();
	/**
	 * Radius to cached trail-dot bitmap, so each size is rendered only once.
	 */
	private Map bitmapCache = new HashMap();
	private int viewWidth;
	private int viewHeight;
	int levelIndex;
	final BirdsCanvas birdsCanvas;
	private final SharedPreferences prefs;
	private boolean chickenTutorialOn;
	private boolean cowTutorialOn;
	private boolean pigTutorialOn;
	private boolean goatTutorialOn;
	/**
	 * A quarter of the smaller side of the first queued bird, or 10 with no birds. For example, a
	 * 40x60 bird gives 40 / 2 / 2 = 10. Trail dots alternate between this size and two thirds of
	 * it.
	 */
	final int birdRadius;
	LevelScore progress;
	
	public LevelScreen2(BirdsCanvas newCanvas, int width, int height, int levelIndex) {
		// The view is capped at the world's 516 px height, so clamping never needs a view taller
		// than the world.
		if (height > 516) height = 516;
		viewWidth = width;
		viewHeight = height;
		this.levelIndex = levelIndex;
		birdsCanvas = newCanvas;
		this.prefs = newCanvas.getContext().getSharedPreferences("AngryFarm", 0);
		this.chickenTutorialOn = this.prefs.getBoolean("show_chicken_tutorial", true);
		this.cowTutorialOn = this.prefs.getBoolean("show_cow_tutorial", true);
		this.pigTutorialOn = this.prefs.getBoolean("show_pig_tutorial", true);
		this.goatTutorialOn = this.prefs.getBoolean("show_goat_tutorial", true);
		// resetWorld must come first, because initSprites adds level bodies to the new world;
		// setState then needs the loaded bird queue to decide between aiming and an immediate
		// loss.
		resetWorld();
		initSprites();
		setState(STATE_ZOOMTOFIRST);
		ThrownFoodLayer.preloadImages();
		// Assume all birds are similar in image size.
		Animal bird = null;
		if(!queuedBirds.isEmpty()) {
			bird = (Animal)queuedBirds.get(0);
		}
		if (bird != null) {
			birdRadius = (bird.getHeight() > bird.getWidth() ? bird.getWidth() : bird.getHeight()) / 2 / 2;
		} else {
			birdRadius = 10;
		}
	}
	
	/**
	 * Animal-animal contacts are ignored. The first other contact in flight stops the trail and
	 * plays one impact sound. A bird faster than 250 px/s pops 500 points; an egg above 450 px/s
	 * pops a second 500. A bird touching a fox whose countdown expired kills it for 5000. Both
	 * bodies then get the squared relative speed for applyImpact.
	 */
	@Override
	public void beginContact(Contact contact) {
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		PhysicsEntity a = (PhysicsEntity)bodyA.getUserData();
		PhysicsEntity b = (PhysicsEntity)bodyB.getUserData();
		
		if(a instanceof Animal && b instanceof Animal)
			return;
		
		if(this.state == STATE_FLIGHT) {
			recordingTrail = false;
			if(!impactSoundPlayed && activeBird != null) {
				if(activeBird.getName() == "goat") {
					SoundPlayer.playSound(R.raw.goat1, 2);
				}
				else if(activeBird.getName() == "pig") {
					SoundPlayer.playSound(R.raw.pop, 2);
				}
				impactSoundPlayed = true;
			}
		}
		
		Animal bird = null;
		FoxEntity fox = null;
		if(a instanceof Animal) {
			bird = (Animal)a;
		}
		else if(b instanceof Animal) {
			bird = (Animal)b;
		}
		if(a instanceof FoxEntity) {
			fox = (FoxEntity)a;
		}
		else if(b instanceof FoxEntity) {
			fox = (FoxEntity)b;
		}

		if(bird != null) {
			int birdX = (int)bird.getPixelPosition().x;
			int birdY = (int)bird.getPixelPosition().y;
			
			if(bird.getName() == "egg" && bird.getPixelVelocity().len2() > 450 * 450) {
				addScorePopup(birdX, birdY, 500, foodDrawable(bird));
			}
			if(bird.getPixelVelocity().len2() > 250 * 250) {
				addScorePopup(birdX, birdY, 500, foodDrawable(bird));
			}
			if(fox != null) {
				if(fox.countdownExpired()) {
					addScorePopup(birdX, birdY, 5000, R.drawable.foxtail);
					fox.kill();
				}
			}
		}
		// Bodies without user data, such as the ground from resetWorld, stop here after the bird
		// scoring above.
		if(a == null || b == null) {
			return;
		}

		Vector2 vA = a.getPixelVelocity();
		Vector2 vB = b.getPixelVelocity();
		vA.sub(vB);
		float deltaVL2 = vA.len2();

		applyImpact(deltaVL2, a);
		applyImpact(deltaVL2, b);
	}
	
	/**
	 * An entity breaks when the squared relative speed exceeds points squared times 500. For
	 * example, 10 points gives a threshold of 50,000, about 224 px/s. It must be alive with its
	 * countdown expired. Props pop 500 with a hay or wood sound, foxes pop 5000, and other types
	 * die silently. kill only flags the entity; update removes its body after the step.
	 */
	private void applyImpact(float deltaVL2, PhysicsEntity a) {
		if(deltaVL2 > a.getPoints() * a.getPoints() * 100F * 5F) {
			if (a.isAlive() && a.countdownExpired()) {
				int x = (int)a.getPixelPosition().x;
				int y = (int)a.getPixelPosition().y;
				
				if(a instanceof PropEntity) {
					if(((PropEntity)a).isHay()) {
						SoundPlayer.playSound(R.raw.hay1, 2);
					}
					else {
						SoundPlayer.playSound(R.raw.woodcrash, 2);
					}
					addScorePopup(x, y, 500, 0);
				}
				else if(a instanceof FoxEntity) {
					addScorePopup(x, y, 5000, R.drawable.foxtail);
				}
				a.kill();
			}
		}
	}

	/**
	 * Builds a dot bitmap (radius + 2) px square once per radius: a black disc one pixel larger, a
	 * grey disc, then a white disc 3 px smaller in the upper-left as a highlight. For example,
	 * radius 10 gives a 12 px bitmap with the grey disc spanning 1..11. It is drawn at world minus
	 * view coordinates.
	 */
	final void drawCircleBitmap(Canvas canvas, int worldX, int worldY, int radius, int viewX, int viewY) {
		if(!this.bitmapCache.containsKey(radius)) {
			int size = radius + 2;
			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			int offX = size / 2;
			int offY = size / 2;
			c.save();
			int x = offX + 0 - radius / 2;
			int y = offY + 0 - radius / 2;
			paint.setARGB(255, 0, 0, 0);
			rectF.left		= x + 0 - 1;
			rectF.top		= y + 0 - 1;
			rectF.right		= x + 0 + radius + 1;
			rectF.bottom	= y + 0 + radius + 1;
			c.drawArc(rectF, 0F, 360F, true, paint);
			paint.setARGB(255, 204, 204, 204);
			rectF.left		= x + 0;
			rectF.top		= y + 0;
			rectF.right		= x + 0 + radius;
			rectF.bottom	= y + 0 + radius;
			c.drawArc(rectF, 0F, 360F, true, paint);
			paint.setARGB(255, 255, 255, 255);
			rectF.left		= x + 0;
			rectF.top		= y + 0;
			rectF.right		= x + 0 + radius - 3;
			rectF.bottom	= y + 0 + radius - 3;
			c.drawArc(rectF, 0F, 360F, true, paint);
			this.bitmapCache.put(radius, bmp);
		}
		canvas.drawBitmap((Bitmap)this.bitmapCache.get(radius),
				worldX - viewX + 1,
				worldY - viewY + 1,
				null);
	}

	// Draws the previous shot's trail and, while in flight, the current one.
	final void drawTrails(Canvas canvas, int viewX, int viewY) {
		// Unpacks each sample: x is the high 16 bits and y the low 16, so (300 << 16) | 200 draws
		// at (300, 200). Even indices use the smaller radius.
		for (int i = 0; i < trailBuffer.length && trailBuffer[i] != -1; i++) {
			int radius = (i & 1) == 0 ? birdRadius * 2 / 3 : birdRadius;
			drawCircleBitmap(canvas, trailBuffer[i] >> 16, trailBuffer[i] & 0xffff, radius, viewX, viewY);
		}
		if (state == STATE_FLIGHT) {
			for (int i = 0; i < pinCount; i++) {
				int radius = (i & 1) == 0 ? birdRadius * 2 / 3 : birdRadius;
				drawCircleBitmap(canvas, trailBufferAlt[i] >> 16, trailBufferAlt[i] & 0xffff, radius, viewX, viewY);
			}
		}
	}
	
	/**
	 * Maps an animal name to the food image shown in its popups; other names give 0, no image.
	 */
	private static int foodDrawable(Animal bird) {
		return bird.getName() == "pig"		? R.drawable.bacon		:
			   bird.getName() == "goat"		? R.drawable.cheese		:
			   bird.getName() == "cow"		? R.drawable.steak		:
			   bird.getName() == "chicken"	? R.drawable.drumstick	:
			   bird.getName() == "egg"		? R.drawable.eggsplat	:
			   																0;
	}
	
	public static final int STATE_ZOOMTOFIRST = 1;
	public static final int STATE_AIMING = 2;
	public static final int STATE_FLIGHT = 3;
	public static final int STATE_PANNING = 4;
	public static final int STATE_LEVELEND = 5;

	/**
	 * Clears the camera blend and frame counter, runs the entry work for newState, then stores it.
	 * A nested call that must win has to return before that final assignment.
	 */
	private void setState(int newState) {
		cameraT = 0;
		frameCount = 0;
		switch(newState) {
		// Each entry into this state starts the ambiance sound again and schedules a random event
		// on the UI thread. An empty queue means the level is lost.
		case STATE_ZOOMTOFIRST:
			((Activity)birdsCanvas.getContext()).runOnUiThread(new RandomEventTask(this));
			ambianceSoundId = SoundPlayer.playSound(R.raw.ambiance1, 1);
			if(queuedBirds.size() == 0) {
				levelWon = false;
				endFlight();
				setState(STATE_LEVELEND);
				endLevel();
				// Returning skips the final assignment, which would otherwise replace
				// STATE_LEVELEND with STATE_ZOOMTOFIRST.
				return;
			}
			followBird = false;
			targetViewX = viewX;
			// Keeps the current x and scrolls the camera target down to the bottom of the world.
			targetViewY = worldHeight - viewHeight;
			cameraT = 0.5F;
			launchPending = false;
			break;
		case STATE_AIMING:
			cowSoundPlayed = false;
			horseWhinnyPlayed = false;
			impactSoundPlayed = false;
			
			{
			// Removes every Animal sprite and its body left from the last shot before the next
			// bird is placed.
			Iterator it = sprites.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof Animatable) {
					Animatable a = (Animatable)o;

					if (a instanceof Animal) {
						world.destroyBody(((Animal)a).body);
						it.remove();
					}
				}
			}
			}
			pinCount = 0;
			recordingTrail = true;
			targetViewX = 0;
			targetViewY = worldHeight - viewHeight;
			cameraT = 0.5F;
			followBird = false;
			// The next bird sits at 1.31 m (131 px) across, with its centre half its height above
			// the top of the front slingshot half. It stays static until releaseBird so gravity
			// cannot move it.
			activeBird = (Animal)queuedBirds.get(0);
			queuedBirds.remove(0);
			activeBird.addToWorld(world);
			activeBird.body.setTransform(
					new Vector2(
						1.31f,
						(activeBird.getHeight() / 2 + worldHeight - BitmapLoader.load(R.drawable.slingshot_front).getHeight() + 0) / 100F),
					0);
			activeBird.body.setType(BodyType.StaticBody);
			addBird(activeBird);
			
			// check for tutorial
			if(birdsCanvas.getContext() instanceof Activity) {
				if(activeBird.getName() == "chicken" && chickenTutorialOn) {
					((Activity)birdsCanvas.getContext()).runOnUiThread(new HenTutorialTask(this));
					chickenTutorialOn = false;
				}
				else if(activeBird.getName() == "cow" && cowTutorialOn) {
					((Activity)birdsCanvas.getContext()).runOnUiThread(new CowTutorialTask(this));
					cowTutorialOn = false;
				}
				else if(activeBird.getName() == "pig" && pigTutorialOn) {
					((Activity)birdsCanvas.getContext()).runOnUiThread(new PigTutorialTask(this));
					pigTutorialOn = false;
				}
				else if(activeBird.getName() == "goat" && goatTutorialOn) {
					((Activity)birdsCanvas.getContext()).runOnUiThread(new GoatTutorialTask(this));
					goatTutorialOn = false;
				}
				
			}
			followBird = false;
			showIntro = false;
			// Snaps the view to the bottom right away instead of blending.
			viewY = targetViewY = worldHeight - viewHeight;
			launchDx = launchDy = 0;
			break;
		case STATE_FLIGHT:
			break;
		case STATE_PANNING:
			if (activeBird != null) {
				activeBird = null;
			}
			followBird = false;
			break;
		case STATE_LEVELEND:
			((Activity)birdsCanvas.getContext()).runOnUiThread(new FarmMenuTask(this));
			targetViewX = 0;
			targetViewY = worldHeight - viewHeight;
			cameraT = 0.5F;
			followBird = false;
			// Leftover birds, counting the last one launched, become ribbons according to
			// levelMode. For example, a 5-bird level won with 2 still queued gives 3 - 2 = 1
			// ribbon. A loss always gives 0.
			birdsLeft = queuedBirds.size() + 1;
			if(levelMode == 3) {
				levelMode = queuedBirds.size() + 1;
			}
			else if(levelMode == 4) {
				if(birdsLeft == 1) birdsLeft = 0;
				else if(birdsLeft > 3) birdsLeft = 3;
			}
			else if(levelMode == 5) {
				birdsLeft -= 2;
				if(birdsLeft > 3) birdsLeft = 3;
				if(birdsLeft < 0) birdsLeft = 0;
			}
			if(levelWon) {
				progress.unlock();
				if(birdsLeft > progress.getRibbons()) {
					progress.setRibbons(birdsLeft);
				}
				// Every unused bird adds 10,000 to the stored highscore. For example, a score of
				// 12,000 with 2 birds left records 32,000. A win also unlocks and saves the next
				// level.
				if(highScore < score + queuedBirds.size() * 10000) {
					progress.setHighscore(score + (queuedBirds.size() * 10000));
					highScore = score + (queuedBirds.size() * 10000);
				}
				progress.save();
				LevelScore nextLevel = new LevelScore(levelIndex + 1);
				nextLevel.unlock();
				nextLevel.save();
			}
			else {
				birdsLeft = 0;
			}
			// Marks the level end as done so endLevel does not enter this state again.
			levelEnded = true;
			break;
		}
		state = newState;
	}

	/**
	 * Appends the bird's packed pixel position while the trail is on, and stops silently once all
	 * 128 slots are used. update calls it every other frame for each animal.
	 */
	private void recordTrail(Animal bird) {
		if(recordingTrail && bird != null && state == STATE_FLIGHT) {
			if(pinCount < trailBufferAlt.length) {
				if(trailSkip > 0) {
					trailSkip--;
				}
				else {
					Vector2 pix = bird.getPixelPosition();
					int px = (int)pix.x;
					int py = (int)pix.y;
					int pxy = (px << 16) | py;
					trailBufferAlt[pinCount] = pxy;
					pinCount++;
					trailSkip = 0;
				}
			}
		}
	}

	private void initSprites() {
		levelWon = false;
		sprites = new SpriteList();
		sprites.add(backdrop.createCloudLayer());
		sprites.add(backdrop.createGrassLayer());

		sprites.add(leftBand);
		sprites.add(rightBand);

		sprites.add(new GroundLayer(this));
		sprites.add(new LevelRibbonLayer(this));

		score = 0;
		progress = new LevelScore(levelIndex);
		highScore = progress.getHighscore();
		
		// When the level loads, its objects join both the sprite list and the world, and levelMode
		// becomes the bird count.
		LevelLoader levelLoader = LevelLoader.loadLevel(levelIndex);
		if(levelLoader != null) {
			queuedBirds = levelLoader.getBirds();
			levelMode = queuedBirds.size();
			for (PhysicsEntity entity : (ArrayList<PhysicsEntity>)levelLoader.getObjects()) {
				sprites.add(entity);
				entity.addToWorld(world);
			}
		}
		// Both halves are centred at 64 px plus half the front image's width. Depth -50 puts the
		// back half behind the bird and 600 puts the front half over it.
		Sprite slingBack = new Sprite(R.drawable.slingshot_back, 1);
		Sprite slingFront = new Sprite(R.drawable.slingshot_front, 1);
		slingBack.depth = -50;
		slingBack.posX = slingFront.getFrameWidth() / 2 + 64;
		// Both slingshot halves sit on the world floor. Their different depths order the
		// bird between them when the sprites are sorted.
		slingBack.posY = worldHeight - slingBack.getFrameHeight() + 0;
		sprites.add(slingBack);
		slingFront.depth = 600;
		slingFront.posX = slingFront.getFrameWidth() / 2 + 64;
		slingFront.posY = worldHeight - slingFront.getFrameHeight() + 0;
		sprites.add(slingFront);
	}

	/**
	 * Plays the win or loss sound and makes sure the end state is entered. The dialog is only
	 * scheduled from a non-UI thread; that also pauses the canvas and clears levelEnded for the
	 * next level end. From the UI thread it only logs.
	 */
	private void endLevel() {
		if(!levelWon) {
			SoundPlayer.playSound(R.raw.horsesnort, 2);
		}
		else {
			SoundPlayer.playSound(R.raw.endlevel1, 2);
		}
		if(!levelEnded) {
			setState(STATE_LEVELEND);
		}
		if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Log.e("AngryFarm", "Level end dialog called from UI thread.");
		}
		else {
			((Activity)birdsCanvas.getContext()).runOnUiThread(new LevelCompleteTask(this));
			birdsCanvas.setPaused(true);
			levelEnded = false;
		}
	}

	/**
	 * Replaces the world with a fresh 1024x516 px one and registers this class for contacts. The
	 * view opens at the world's right end, and both trail buffers are cleared to -1.
	 */
	private void resetWorld() {
		disposeWorld();
		world = new World(new Vector2(0, 10), true);
		world.setContactListener(this);
		if(!AngryFarm.hasNextLevel) {
			showIntro = true;
		}

		worldWidth = 1024;
		worldHeight = 516;

		for (int i = 0; i < trailBufferAlt.length; i++) {
			trailBuffer[i] = -1;
			trailBufferAlt[i] = -1;
			pinCount = 0;
			trailSkip = 0;
		}
		groundOffset = 64;
		followBird = false;
		viewX = worldWidth - viewWidth;
		viewY = worldHeight - viewHeight;

		// The ground box is 20.48 m wide with a half-height of 0.1 m, centred at 5.26 m. Its top
		// is at 5.16 m, which is exactly the 516 px floor.
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(worldWidth / 100F, 0.1F);
		BodyDef groundDef = new BodyDef();
		groundDef.position.x = worldWidth / 200F;
		groundDef.position.y = (worldHeight + 10) / 100F;
		groundDef.active = true;
		groundDef.type = BodyType.StaticBody;
		Body ground = world.createBody(groundDef);
		Fixture groundFixture = ground.createFixture(shape, 1F);
		groundFixture.setFriction(0.99F);
		groundFixture.setRestitution(0.6F);
		shape.dispose();
	}

	/**
	 * Returns false as soon as any physics entity left of the world's right edge moves faster than
	 * 3 px/s (squared speed above 9). The active bird counts too.
	 */
	private boolean noTargetsAhead() {
		Iterator it = sprites.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof PhysicsEntity) {
				PhysicsEntity po = (PhysicsEntity)o;
				if (po.getPixelPosition().x < worldWidth &&
						po.getPixelVelocity().len2() > 3 * 3) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Swaps the trail buffers so this shot is drawn as the previous one, leaves a 0-point food
	 * popup where the bird stopped, and removes it. Foxes whose bounds still overlap the world are
	 * counted: none means a win, foxes with no birds left means a loss, and otherwise the next
	 * bird follows. The LEVELEND paths leave the dialog to update.
	 */
	private void endFlight() {
		int[] tx = trailBufferAlt;
		trailBufferAlt = trailBuffer;
		trailBuffer = tx;
		if(activeBird != null) {
			addScorePopup((int)activeBird.getPixelPosition().x,
						  (int)activeBird.getPixelPosition().y,
						  0,
						  foodDrawable(activeBird));
			sprites.remove(activeBird);
			world.destroyBody(activeBird.body);
			activeBird = null;
		}

		int foxCount = 0;
		Iterator it = sprites.iterator();
		while(it.hasNext()) {
			Animatable a = (Animatable)it.next();
			if(!(a instanceof FoxEntity)) {
				continue;
			}
			FoxEntity f = (FoxEntity)a;
			if(f.getPixelPosition().x - f.getWidth()/2 < worldWidth &&
			   f.getPixelPosition().x + f.getWidth()/2 > 0 &&
			   f.getPixelPosition().y < worldHeight &&
			   f.getPixelPosition().y > 0) {
				foxCount++;
			}
		}
		if(foxCount == 0) {
			levelWon = true;
			setState(STATE_LEVELEND);
		}
		else if(foxCount > 0 && queuedBirds.size() == 0) {
			levelWon = false;
			setState(STATE_LEVELEND);
		}
		else {
			setState(STATE_ZOOMTOFIRST);
		}
	}

	/**
	 * Dispatches by state. While zooming, a tap jumps straight to aiming. In flight, a tap ends
	 * the shot once nothing moves; otherwise it triggers the bird's ability, with a crow on every
	 * tap and a moo only once.
	 */
	private void handleFire() {
		switch(state) {
			case STATE_ZOOMTOFIRST:
				viewX = 0;
				viewY = worldHeight - viewHeight;
				setState(STATE_AIMING);
				break;
			case STATE_AIMING:
				releaseBird();
				break;
			case STATE_FLIGHT:
				if (activeBird != null) {
					if(noTargetsAhead()) {
						System.out.println("ENDING FLIGHT FROM FIRE PUSHED");
						endFlight();
					}
					else {
						if(activeBird.getName() == "chicken") {
							SoundPlayer.playSound(R.raw.chickencrow, 1);
						}
						else if(activeBird.getName() == "cow" && !cowSoundPlayed) {
							SoundPlayer.playSound(R.raw.cow1, 1);
							cowSoundPlayed = true;
						}
						activeBird.applyAbility(this);
					}
				}
				break;
			case STATE_PANNING:
				setState(STATE_ZOOMTOFIRST);
				launchDx = 0;
				launchDy = 0;
				break;
		}
	}

	// Places the two slingshot bands between the fork and the pulled-back bird.
	final void updateSlingLines() {
		if (activeBird != null) {
			int x = (int)activeBird.getPixelPosition().x;
			int y = (int)activeBird.getPixelPosition().y;
			leftBand.x1 = activeBird.getWidth() / 2 + x - 5;
			leftBand.y1 = y;
			leftBand.x2 = launchDx + x;
			leftBand.y2 = launchDy + y;
			// -55 is below the back half's -50, so the left band is drawn behind it; 511 puts the
			// right band under the front half's 600.
			leftBand.depth = -55F;
			rightBand.x1 = x - 16;
			rightBand.y1 = y;
			rightBand.x2 = x + launchDx - 14;
			rightBand.y2 = y + launchDy;
			rightBand.depth = 511F;
		}
	}

	/**
	 * Moves the body to the pulled position, converting px to m, then makes it dynamic with
	 * velocity -launch / 5. For example, a pull of (-70, 0) launches at 14 m/s, which is 1400
	 * px/s, to the right. Bullet mode turns on Box2D continuous collision for this fast body.
	 */
	private void releaseBird() {
		Vector2 pos = activeBird.getPixelPosition();
		pos.x += launchDx;
		pos.y += launchDy;
		activeBird.body.setTransform(
				new Vector2(pos.x / 100F, pos.y / 100F),
				0F);
		activeBird.body.setType(BodyType.DynamicBody);
		activeBird.body.setLinearVelocity(new Vector2(-launchDx / 5F, -launchDy / 5F));
		followBird = true;
		setState(STATE_FLIGHT);
		SoundPlayer.playSound(R.raw.release, 3);
		activeBird.body.setBullet(true);
	}

	/**
	 * Rebuilds everything in dependency order: the world, then the sprites and bodies, then the
	 * opening state.
	 */
	public final void restartLevel() {
		disposeWorld();
		resetWorld();
		initSprites();
		setState(STATE_ZOOMTOFIRST);
	}

	/**
	 * Steps physics by a fixed 1/96 s with 10 velocity and 10 position iterations, whatever dclock
	 * is. It does nothing while the world is disposed.
	 */
	public final void update(float dclock) {
		if(world != null) {
			world.step(1F / 96F, 10, 10);
		}
		else {
			return;
		}

		frameCount++;
		// While zooming, the camera blend only advances after 20 frames when the intro is shown.
		// For example, dclock 25 adds 0.01 per frame, so going from 0.5 past 1 takes about 50
		// frames. A world no wider than the view skips straight to aiming.
		if(state == STATE_ZOOMTOFIRST && (state != STATE_ZOOMTOFIRST || frameCount >= 20 || !showIntro)) {
			cameraT += (0.03F * dclock) / 75F;
			if(state == STATE_ZOOMTOFIRST && cameraT > 1 || worldWidth <= viewWidth) {
				setState(STATE_AIMING);
			}
		}

		for (int i = sprites.size() - 1; i >= 0; i--) {
			Animatable p = sprites.get(i);
			
			p.update(dclock);
		}

		if(state == STATE_AIMING) {
			cameraT += (0.03F * dclock) / 75F;
		}
		else if(state == STATE_FLIGHT) {
			cameraT += (0.03F * dclock) / 75F;
			
			if(activeBird != null) {
				// The body position is in metres: the horse whinnies once the bird is past the
				// world's right edge at 1024 px.
				if(activeBird.body.getPosition().x * 100F > worldWidth && !horseWhinnyPlayed) {
					SoundPlayer.playSound(R.raw.horsewhinny, 2);
					horseWhinnyPlayed = true;
				}
			}

			// In flight, animals other than the active bird are sampled into the trail every other
			// frame. Any physics entity outside the world rectangle is killed.
			Iterator it = sprites.iterator();
			while(it.hasNext()) {
				Animatable a = (Animatable)it.next();
				if(a instanceof Animal && a != activeBird && frameCount % 2 == 0) {
					recordTrail((Animal)a);
				}
				if(a instanceof PhysicsEntity) {
					PhysicsEntity p = (PhysicsEntity)a;
					if (!p.intersects(0, 0, worldWidth, worldHeight)) {
						p.kill();
					}
				}
			}
			
			if(frameCount % 2 == 0) {
				recordTrail(activeBird);
			}

			// Shots time out at flightLimit frames. Pigs, and an egg when it is the last bird, get
			// a third more time; with the bird gone, the shot times out at flightLimit.
			if(frameCount > flightLimit && (activeBird == null ||
					!activeBird.getName().equals("pig") &&
					(!activeBird.getName().equals("egg") || queuedBirds.size() != 0))
					||
					frameCount > flightLimit + (flightLimit / 3))
			{
				endFlight();
			}
			else if(noTargetsAhead() && frameCount > 32) {
				endFlight();
			}
		}
		else if(state == STATE_PANNING) {
		}
		else if(state == STATE_LEVELEND) {
			cameraT += (0.03F * dclock) / 75F;
			if(levelWon) {
				// On a win, once the camera reaches its x target, each unused bird pops 10,000
				// points in a row along the ground. endLevel then waits until no popup is still
				// visible.
				if(queuedBirds.size() > 0 && viewX == targetViewX) {
					for(Iterator iter = queuedBirds.iterator(); iter.hasNext(); ) {
						Animal bird = (Animal)iter.next();
						addScorePopup(120 + groundOffset + queuedBirds.indexOf(bird) * (bird.getWidth() + 10),
									  worldHeight - bird.getHeight() / 2,
									  10000,
									  foodDrawable(bird));
					}
					queuedBirds.clear();
				}
				boolean scored = true;
				for(Iterator iter = sprites.iterator(); iter.hasNext(); ) {
					Animatable a = (Animatable)iter.next();
					if(a instanceof ThrownFoodLayer && ((ThrownFoodLayer)a).isVisible()) {
						scored = false;
						break;
					}
				}
				if(scored) {
					endLevel();
				}
			}
			else {
				endLevel();
			}
		}

		// Dead entities are removed and their bodies destroyed here, after the step, because Box2D
		// does not allow destroying bodies during a step or contact callback. Nulling body
		// prevents a second destroy. Other sprites go once they are invisible.
		Iterator it = sprites.iterator();
		while(it.hasNext()) {
			Animatable a = (Animatable)it.next();
			if(a instanceof PhysicsEntity) {
				PhysicsEntity p = (PhysicsEntity)a;
				if(!p.isAlive()) {
					it.remove();
					if(p.body != null) {
						world.destroyBody(p.body);
						p.body = null;
					}
					if(activeBird == p) {
						activeBird = null;
					}
				}
			}
			else {
				if(!a.isVisible()) {
					it.remove();
				}
			}
		}

		// Sort z-order.
		for(int i = 1; i < sprites.size(); i++) {
			Animatable tmp = sprites.get(i);
			int j = i;
			for(; j > 0 && sprites.get(j - 1).getDepth() < tmp.getDepth(); j--) {
				sprites.set(j, sprites.get(j - 1));
			}
			sprites.set(j, tmp);
		}
	}

	@Override
	public final void onOptionSelected(int index) {
        switch(index) {
		case 0:
			AngryFarm app = (AngryFarm)birdsCanvas.getContext();
			app.quitLevel();
			break;
		case 1:
            synchronized (this) {
            	restartLevel();
			}
			break;
		case 2:
            synchronized (this) {
            	nextLevel();
			}
			break;
		}
        birdsCanvas.setPaused(false);
	}

	public final void onTouchDown(int x, int y) {
		lastTouchX = x;
		switch(state) {
		case STATE_AIMING:
            synchronized (this) {
                // Compares the touch in world coordinates with the bird; +59 undoes the -59
                // translate in draw. A touch within two bird widths, 60 px for a 30 px bird,
                // starts a pull.
                Vector2 aim = activeBird.getPixelPosition();
                aim.sub(
                		viewX + x,
                		viewY + y + 59);
                if (aim.len() < activeBird.getWidth() * 2) {
            		SoundPlayer.playSound(R.raw.pullback, 2);
                    pulling = true;
                }
			}
			break;
		}
		if(impactSoundPlayed) {
			followBird = false;
		}
		touchX = x;
		touchY = y;
	}

	/**
	 * Picks the popup image for 500, 1000, 5000 or 10000. Other amounts, such as 0, leave res at 0
	 * and show only the food image. The amount is added to score.
	 */
	public final void addScorePopup(int x, int y, int scoreAmount, int imageResId) {
		int res = 0;
		switch(scoreAmount) {
			case 500:
				res = R.drawable.s500_scorepop;
				break;
			case 1000:
				res = R.drawable.s1000_scorepop;
				break;
			case 5000:
				res = R.drawable.s5000_scorepop;
				break;
			case 10000:
				res = R.drawable.s10000_scorepop;
				break;
		}
		score += scoreAmount;
		sprites.add(new ThrownFoodLayer(x, y, res, imageResId));
	}

	public final void draw(Canvas g) {
		Vector2 activeBirdPosition = (activeBird != null ? activeBird.getPixelPosition() : null);
		int vX = this.viewX;
		int vY = this.viewY;
		// Blends from the current view toward the target, then keeps a followed bird in the
		// central band. For example, with viewWidth 800 the buffer is 400, so a bird at x 900 with
		// vX 300 moves vX to 500, centring the bird. Vertically the bird stays at least paddingTop
		// + 80 below the top.
		vX = Util.interpolate(this.cameraT, vX, this.targetViewX);
		vY = Util.interpolate(this.cameraT, vY, this.targetViewY);
		if (this.followBird && activeBirdPosition != null) {
			final int buffer = this.viewWidth / 2;

			if (activeBirdPosition.x < vX + buffer) {
				vX = (int)(activeBirdPosition.x - buffer);
			} else if (activeBirdPosition.x > vX + this.viewWidth - buffer) {
				vX = (int)(activeBirdPosition.x - this.viewWidth + buffer);
			}

			final int topBuffer = this.birdsCanvas.getPaddingTop() + 80;

			if (activeBirdPosition.y < vY + topBuffer) {
				vY = (int)activeBirdPosition.y - topBuffer;
			} else if (activeBirdPosition.y > vY + this.viewHeight) {
				vY = (int)activeBirdPosition.y - this.viewHeight;
			}
		}
		// Clamps to the world edges. Hitting the bottom also resets targetViewY so the blend
		// cannot pull past the floor.
		if(vY < 0) {
			vY = 0;
		}
		else if(vY + viewHeight > worldHeight) {
			targetViewY = vY = worldHeight - viewHeight;
		}
		if(vX < 0) {
			vX = 0;
		}
		else if(vX + this.viewWidth > worldWidth) {
			vX = worldWidth - viewWidth;
		}

		if(followBird) {
			this.targetViewX = vX;
			this.targetViewY = vY;
		}

		backdrop.setSize(this.viewWidth, this.viewHeight);
		// The clamped view is stored, so the next frame blends from where this one drew.
		this.viewX = vX;
		this.viewY = vY;

		int initialSaveCount = g.save();
		/* Draw Sprites. */
		g.translate(0, -59F);
			if(this.state == STATE_AIMING) {
				if (activeBird != null) {
					activeBird.setOffset(-launchDx, -launchDy);
				}
			} 
			else {
				if (activeBird != null) {
					activeBird.setOffset(0, 0);
				}
			}
			
			for (int i = sprites.size() - 1; i >= 0; i--) {
				Animatable sprite = sprites.get(i);
				// With culling on, only visible sprites overlapping the view are drawn. The loop
				// runs backwards so the lowest depth is painted first.
				if (!sprites.culling) {
					sprite.drawFrame(g, vX, vY);
				} else if (sprite.isVisible() && sprite.intersects(vX, vY, viewWidth, viewHeight)) {
					sprite.drawFrame(g, vX, vY);
				}
			}
		g.restoreToCount(initialSaveCount);

		this.scoreFont.drawText(g, "Highscore: " + this.highScore, this.viewWidth - 2, this.birdsCanvas.getPaddingTop(), BitmapFont.RIGHT);
		this.scoreFont.drawText(g, "Score: " + this.score, this.viewWidth - 2, this.birdsCanvas.getPaddingTop() + this.scoreFont.getLineHeight(), BitmapFont.RIGHT);

		// The black overlay fades from alpha 255 to 0 over the first 8 frames of the intro.
		if(showIntro && frameCount < 8) {
			int alpha = Util.interpolate(frameCount / 8F, 255, 0);
			Paint blackPaint = new Paint();
			blackPaint.setARGB(alpha, 0, 0, 0);
			g.drawRect(new Rect(0, 0, viewWidth, viewHeight), blackPaint);
		}
	}
	
	public final void addBird(Animal bird) {
		sprites.add(bird);
		this.activeBird = bird;
	}

	public final void nextLevel() {
		levelIndex++;
		restartLevel();
	}

	/**
	 * While pulling, the launch offset is the touch in world space minus the bird, clamped to
	 * length 70. For example, (-90, 120) has length 150 and becomes (-42, 56). Otherwise a drag
	 * pans and sets the target too, so the blend does not pull back. In flight both axes pan; in
	 * STATE_PANNING only x does.
	 */
	public final void onTouchDrag(int x, int y) {
		switch(state) {
		case STATE_AIMING:
            synchronized (this) {
                if (pulling) {
                    launchDx = (int)(viewX + x - activeBird.getPixelPosition().x);
                    launchDy = (int)(viewY + y - activeBird.getPixelPosition().y) + 59;
                    Vector2 clamp = new Vector2(launchDx, launchDy);
                    if (clamp.len2() > 70F * 70F) {
                        clamp.nor();
                        launchDx = (int)(clamp.x * 70F);
                        launchDy = (int)(clamp.y * 70F);
                    }
                } else {
                    viewX += touchX - x;
                    viewY += touchY - y;
                    targetViewX = viewX;
                    targetViewY = viewY;
                }
			}
			break;
		case STATE_FLIGHT:
			viewX += touchX - x;
			viewY += touchY - y;
			targetViewX = viewX;
			targetViewY = viewY;
			break;
		case STATE_PANNING:
            synchronized (this) {
            	viewX += touchX - x;
            	targetViewX = viewX;
			}
			break;
		}
		touchX = x;
		touchY = y;
	}

	/**
	 * Only beginContact is used; ContactListener requires these three callbacks.
	 */
	@Override
	public final void endContact(Contact contact) {
	}

	@Override
	public final void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public final void postSolve(Contact contact, ContactImpulse impulse) {
	}

	/**
	 * Destroys every body, then the native world, and leaves world null. update does nothing until
	 * resetWorld builds a new one.
	 */
	public final void disposeWorld() {
		if(sprites != null) {
			sprites.clear();
		}
		if(this.world != null) {
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			Iterator<Body> it = bodies.iterator();
			while(it.hasNext()) {
				Body b = it.next();
				world.destroyBody(b);
			}
			world.dispose();
			world = null;
		}
	}

	/**
	 * Lifting a finger fires by state: while zooming it skips to aiming, while pulling it
	 * launches, and in flight it runs handleFire.
	 */
	public final void onTouchUp(int x, int y) {
		switch(state) {
		case STATE_ZOOMTOFIRST:
            synchronized (this) {
            	handleFire();
			}
			break;
		case STATE_AIMING:
            synchronized (this) {
                if (pulling) {
                	releaseBird();
					pulling = false;
				}
			}
			break;
		case STATE_FLIGHT:
            synchronized (this) {
            	handleFire();
			}
			break;
		}
        touchX = x;
        touchY = y;
	}

	/**
	 * Writes the tutorial flags cleared in setState back to preferences; commit writes
	 * synchronously.
	 */
	public final void saveTutorialFlags() {
		SharedPreferences.Editor ed = this.prefs.edit();
		ed.putBoolean("show_chicken_tutorial", chickenTutorialOn);
		ed.putBoolean("show_cow_tutorial", cowTutorialOn);
		ed.putBoolean("show_pig_tutorial", pigTutorialOn);
		ed.putBoolean("show_goat_tutorial", goatTutorialOn);
		ed.commit();
	}

	/**
	 * Keeps the 516 px height cap and re-anchors the view to the bottom of the world.
	 */
	public final void onResize(int width, int height) {
		if(height > 516) {
			height = 516;
		}
		this.viewWidth = width;
		this.viewHeight = height;
        this.viewY = worldHeight - this.viewHeight;
	}
	
	public final World getWorld() {
		return world;
	}
	
	public final boolean isLevelEnded() {
		return state == STATE_LEVELEND;
	}
	
	public final void stopAmbiance() {
		SoundPlayer.stopSound(ambianceSoundId);
	}
	
	/**
	 * Forces a loss: finishes the shot, enters the end state and shows the dialog. endFlight may
	 * itself enter STATE_LEVELEND or STATE_ZOOMTOFIRST first.
	 */
	public final void failLevel() {
		levelWon = false;
		endFlight();
		setState(STATE_LEVELEND);
		endLevel();
	}
}
