/*
 * Builds a fixed set of scenery entities, advances them each frame in update, and draws them back
 * to front in render through one sprite batch over a single texture atlas using OpenGL ES 1.1.
 * Each depth layer in render is shifted by the sine of the stored tilt angles times its own
 * amplitude. The setters resize, retint or switch on parts of these fixed pools rather than
 * creating entities. Audio has three parts: a SoundPool plays two effects on staggered random
 * countdowns, a MediaPlayer plays an intro clip, and a second MediaPlayer steps through the
 * enabled music tracks in a ring. The constructor must run createTexture, initObjects and
 * initTextures in that order, because sprites need the atlas and initTextures fills arrays that
 * initObjects allocates.
 */
package app.game.scene;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLES11;
import android.os.Build;

import app.engine.InputSource;
import app.engine.Resources;
import app.engine.Scene;
import app.engine.graphics.Animation;
import app.engine.graphics.Sprite;
import app.engine.graphics.SpriteBatch;
import app.engine.graphics.TextureAtlas;
import app.engine.graphics.renderer.GlRenderer;
import app.engine.host.Host;
import app.engine.host.Surface;
import app.game.engine.Screen;
import app.geometry.Vector2;
import app.game.entities.Background;
import app.game.entities.Bird;
import app.game.entities.Firefly;
import app.game.entities.Bush;
import app.game.entities.Cloud;
import app.game.entities.Cloud2;
import app.game.entities.Coin;
import app.game.entities.Critter;
import app.game.entities.Droplet;
import app.game.entities.Flash;
import app.game.entities.Ground;
import app.game.entities.Ground2;
import app.game.entities.Obstacle;
import app.game.entities.ParallaxLayer;
import app.game.entities.Pillar;
import app.game.entities.Player;
import app.game.entities.Pulse;
import app.game.entities.Ring;
import app.game.entities.Scroller;
import app.game.entities.Swarm;
import app.game.entities.Tile;
import app.game.entities.Trail;
import com.norlano.lw.santami.hd.gle.R;
import sensor.listener.OrientationListener;

import java.util.List;
import java.util.Random;

public class GameScene extends Scene implements OrientationListener{
	
	Animation smallDustFrames;
	/**
	 * Set on each update from the x of the trail's first point as 1 - (x + 42) * 0.17 / 84, so x =
	 * -42 gives 1 and x = 42 gives 0.83.
	 */
	float trailHeadFactor;
	Animation flashFrames;
	Animation flashFramesLarge;
	/**
	 * Three droplets; render draws only those whose moving flag is set.
	 */
	Droplet[] droplets;
	Animation[] obstacleFramesLarge;
	Pulse[] pulses;
	Animation[] obstacleFramesSmall;
	Swarm[] swarms;
	Animation[] sparkFrames;
	ParallaxLayer[] parallaxLayers;
	Animation[] particleFrames;
	Bush[] bushes;
	SpriteBatch spriteBatch;
	Obstacle[] obstacles;
	/**
	 * Twenty per-bush offsets that update hands out in rotation; bushOffListBase keeps the
	 * original random values so setPlatformScale can rescale from them without compounding.
	 */
	float[] bushOffList;
	Flash[] flashes;
	float[] bushOffListBase;
	Ring[] rings;
	TextureAtlas textureAtlas;
	Tile tile;
	Player player;
	Bird bird;
	Cloud2 cloud;
	Ground ground;
	Background background;
	/**
	 * Loop bound in render: the far band walks obstacles 25 to obstacleCount - 1, the near band
	 * walks 3 to obstacleCount - 31, and the two big obstacles show only when it is above 1 and
	 * above 2.
	 */
	int obstacleCount;
	Coin coin;
	/**
	 * Number of clouds render draws, from 0 to 120, set by setBubbleCount.
	 */
	int bubbleCount;
	Scroller[] scrollers;
	/**
	 * Number of bushes in use, up to 300; the first 25% form the front band, the next 50% the
	 * middle band and the rest the far band.
	 */
	int spawnCount;
	Cloud[] clouds;
	/**
	 * Sky clear colour, set by setSkyBrightness; skyDirty makes the next render call applyViewport
	 * so the new colour is applied.
	 */
	float skyRed;
	Pillar[] pillarsNear;
	float skyGreen;
	Pillar[] pillarsFar;
	float skyBlue;
	Pillar[] pillarsBig;
	boolean skyDirty;
	Ground2[] ground2Near;
	Ground2[] ground2Mid;
	Ground2[] ground2Far;
	Firefly[] fireflies;
	Trail trail;
	boolean waveActive;
	Sprite parallaxSprite;
	GlRenderer renderer;
	Sprite sunSprite;
	int eventCounter;
	Sprite backgroundSprite;
	Sprite tileSprite;
	/**
	 * Last touch coordinate seen by processInput; each move takes its scroll step as the
	 * difference from this value.
	 */
	int lastValue;
	private SoundPool soundPool;
	Sprite shadowSprite;
	float scrollSpeed;
	/**
	 * SoundPool sample IDs returned by load; play needs these, while the stream IDs it returns are
	 * kept separately so the streams can be stopped.
	 */
	int tapSoundSP;
	Sprite[] glowSprites;
	int scoreSoundSP;
	Sprite dropletSprite;
	float totalScroll;
	Sprite[] waterSprites;
	Sprite[] swarmSprites;
	Sprite[] bushSpritesA;
	Sprite[] bushSpritesB;
	Sprite[] bushSpritesC;
	Sprite[] pillarSprites;
	MediaPlayer mediaPlayer;
	Sprite[] pillarTopSprites;
	boolean prepared;
	int gameOverSoundSP;
	Sprite[] fireflySprites;
	boolean musicOn;
	Sprite[] critterSprites;
	/**
	 * Tilt angles stored by setAngles; render takes their sines, so tiltX drives vertical offsets
	 * and tiltY drives horizontal ones.
	 */
	float tiltX;
	float tiltY;
	Animation rollFrames;
	Animation bounceFrames;
	/**
	 * When set, the next update rebuilds the projection through applyViewport.
	 */
	boolean viewportDirty;
	Animation coinFrames;
	MediaPlayer trackPlayer;
	Animation tileFrames;
	Animation iconFrames;
	Animation ringFrames;
	boolean started = false;
	boolean running = true;
	boolean soundTapOn = true;
	boolean soundScoreOn = true;
	boolean soundJumpOn = true;
	/**
	 * Seconds left before the intro clip, the first effect and the second effect fire; update
	 * counts them down and reschedules each one when it drops below zero.
	 */
	float tapCountdown = 1.0f;
	float scoreCountdown = 8.0f;
	float jumpCountdown = 10.0f;
	/**
	 * Zero means no stream has been started yet, so stopAll, setRunning and startGame skip
	 * stopping it.
	 */
	int tapStreamId = 0;
	int scoreStreamId = 0;
	/**
	 * Index into the twelve-entry track tables below; playNextTrack leaves it on the next enabled
	 * track after each start.
	 */
	int currentTrack = 0;
	int[] trackIds = new int[12];
	boolean[] trackCheck = new boolean[12];
	int[] trackOffsets = new int[12];
	float[] trackVolumes = new float[12];
	public boolean reloadTextureOnResize = false;
	boolean animating = true;
	int frameIndex = 0;
	/**
	 * Passed as the type of every Cloud and Obstacle at construction; setBubbleType and setTheme
	 * replace it later.
	 */
	int defaultBubbleType = -1;
	int obstacleType = -1;
	/**
	 * Index into the three palette arrays used to tint rings and the tile; the palettes have eight
	 * entries, so the valid range is 0 to 7, and entry 7 is plain white.
	 */
	int colorIndex = 7;
	float cameraSpeed = 0.05f;
	InputSource inputSource = null;
	int glowLevel = 2;
	float[] paletteRed = {1f,1f,1f,0.73f,0.47f,0.39f,0.45f,1f};
	float[] paletteGreen = {0.5f,0.9f,0.61f,0.22f,0.58f,0.97f,1f,1f};
	float[] paletteBlue = {0.5f,0.26f,0.25f,1f,1f,1f,0.66f,1f};
	boolean touching = false;
	/**
	 * Whenever lastScale differs from targetScale, each update reapplies targetScale to swarms,
	 * the first layer and scroller, rings, tile, bird and pillars.
	 */
	float touchScale = 1f;
	float lastScale = 1f;
	float targetScale = 1f;
	/**
	 * Added to the y of the sun and of every foreground sprite; setScrollOffset sets it to 400
	 * times its argument.
	 */
	float scrollOffset = 0f;
	float bushScale = 1f;
	/**
	 * Drawn sizes of the far, middle and front bush bands before the per-bush factors;
	 * setAmbientScale rescales all three together.
	 */
	float bushSizeC = 24f;
	float bushSizeB = 32f;
	float bushSizeA = 48f;
	boolean explosionsEnabled = true;
	/**
	 * Shifts the background sprite horizontally; the viewport code sets it to 0 in portrait and
	 * 150 in landscape.
	 */
	float viewOffsetX = 0f;
	Context context;
	Resources resources;
	Surface surface;
	
	/**
	 * The atlas must exist before initObjects builds the firefly sprites from it, and initTextures
	 * fills the animation arrays that initObjects allocates, so this call order is required.
	 */
	public GameScene(Surface surface, Resources resources, Context context){
		super(surface);
		this.context = context;
		this.resources = resources;
		this.surface = surface;
		createTexture();
		initObjects();
		initTextures();
	}
	
	/**
	 * Sets the type on all 120 clouds, not only the bubbleCount that are drawn, so raising the
	 * count later shows clouds of the same type.
	 */
	public void setBubbleType(int type){
		for (int i = 0 ; i < 120; i++){
			clouds[i].setType(type);
		}
	}
	
	/**
	 * Expects a fraction: 0.5 gives round(60.0) = 60 drawn clouds and 1 gives all 120.
	 */
	public void setBubbleCount(float value){
		bubbleCount = Math.round(value * 120f);
	}
	
	public void setWaveActive(boolean value){
		this.waveActive=value;
	}
	
	/**
	 * Mostly forwards to the single setters; reindeerCount is not read. setPlatformScale and
	 * setEffectsEnabled both call updateHeightTints, and here they run before setSpawnDensity, so
	 * the tints use the spawnCount that was in force before this call.
	 */
	public void setSettings(float spriteScale, float spawnDensity, float progressPercent, int bubbleColor, float bubblePercent, int bubbleType, int reindeerCount, float skyBrightness, boolean animating, boolean effects, float platformScale, float camSpeed) {
		this.setBackgroundScale(spriteScale);
		this.setCameraSpeed(camSpeed);
		this.setPlatformScale(platformScale);
		this.setEffectsEnabled(effects);
		this.setAnimating(animating);
		this.setTheme(bubbleColor);
		this.setProgress(progressPercent);
		this.setBubbleType(bubbleType);
		this.setBubbleCount(bubblePercent);
		this.setSpawnDensity(spawnDensity);
		this.setSkyBrightness(skyBrightness);
	}
	
	/**
	 * percent 1 gives 0.05 and percent 0 gives 1/18 + 0.05, about 0.106; the value goes to the
	 * ring animation. The null check matters because resetSettings runs from initObjects before
	 * initTextures creates ringFrames.
	 */
	public void setCameraSpeed(float percent){
		cameraSpeed = (((1f - percent) / 18f) + 0.05f);
		
		if (ringFrames!=null)ringFrames.setSpeed(cameraSpeed);
	}
	
	public void setColorIndex(int index){
		this.colorIndex=index;
	}
	
	/**
	 * Forwards to the renderer, which decides what the index selects.
	 */
	public void setBufferIndex(int index){
		this.renderer.selectBuffer(index);
	}
	
	public void setAngles(float x, float y){
		tiltX=x * 1.3f;
		tiltY=y * 1.1f;
	}
	
	public void setGlowLevel(int level){
		glowLevel=level;
	}
	
	public void setAnimating(boolean value){
		animating = value;
	}
	
	/**
	 * The dim term grows with the value, so red and green fall behind blue as brightness rises. At
	 * 0.25 the result is red 0.0554, green 0.0534, blue 0.0575; at 1 it is red 0.197, green 0.164,
	 * blue 0.23.
	 */
	public void setSkyBrightness(float value){
		float dim = 0.033f * value;
		skyRed = (0.23f - dim) * value;
		skyGreen = (0.23f - dim * 2f) * value;
		skyBlue = value * 0.23f;
		skyDirty = true;
	}
	
	public void setScrollOffset(float value){
		scrollOffset = 400f * value;
	}
	
	/**
	 * Bush.mirrored is static, so this flips the flag for every Bush instance at once, not only
	 * this scene's bushes; the tints are then reassigned.
	 */
	public void setEffectsEnabled(boolean value){
		Bush.mirrored = !value;
		this.updateHeightTints();
	}
	
	/**
	 * Example: 0.8 gives 240 bushes, so indexes 0 to 59 get floor -196, 60 to 179 get 96 and 180
	 * to 239 get 128. Bushes beyond spawnCount keep their previous floor. The bounds use the same
	 * 25% and 75% split that updateHeightTints and render use.
	 */
	public void setSpawnDensity(float value){
		spawnCount = Math.round(value * 300f);
		// bushes are split into three depth bands with their own floor heights
		for (int i = 0; i < spawnCount; i++){
			float floorY;
			if (i < Math.round(spawnCount * 0.25)){
				floorY = -196f;
			}
			else{
				floorY = i < Math.round(spawnCount * 0.75) ? 96f : 128f;
			}
			bushes[i].setFloorY(floorY);
		}
	}
	
	/**
	 * The list is rebuilt from the base values each time, so calling this twice with 0.5 leaves
	 * 0.5 times the original rather than 0.25. All 300 bushes are rescaled, not only the
	 * spawnCount in use.
	 */
	public void setPlatformScale(float value){
		for (int i =0; i < 20;i++){
			bushOffList[i]=	bushOffListBase[i] * value;		
		}
		for (int i =0; i < 300 ;i++){
			bushes[i].setScale(value);
		}
		updateHeightTints();
	}
	
	/**
	 * scale is value / 3, so 3 restores the default sizes 48, 32 and 24, and 0.75 gives 0.25 with
	 * sizes 12, 8 and 6.
	 */
	public void setAmbientScale(float value){
		float scale = value * 0.25f / 0.75f;
		bushScale = scale;
		bushSizeC = 24f * scale;
		bushSizeB = 32f * scale;
		bushSizeA = scale * 48f;
	}
	
	/**
	 * Each loop count equals the length allocated in initObjects for that array.
	 */
	public void setBackgroundScale(float vectorScale){
		for (int i = 0; i < 33;i++){
			swarms[i].rescale(vectorScale);
		}
		for (int i = 0; i < 8;i++){
			parallaxLayers[i].rescale(vectorScale);
		}
		for (int i = 0; i < 5;i++){
			scrollers[i].setScale(vectorScale);
		}
		for (int i = 0; i < 11;i++){
			pillarsNear[i].setScale(vectorScale);
		}
		for (int i = 0; i < 15;i++){
			pillarsFar[i].setScale(vectorScale);
		}
		for (int i = 0; i < 2;i++){
			pillarsBig[i].setScale(vectorScale);
		}
		for (int i = 0; i < 54;i++){
			flashes[i].setScale(vectorScale);
		}
		for (int i = 0; i < 55;i++){
			obstacles[i].setScale(vectorScale);
		}
		for (int i = 0; i < 8;i++){
			ground2Far[i].setScale(vectorScale);
		}
		
		for (int i = 0; i < 6;i++) ground2Mid[i].setScale(vectorScale);
		
		for (int i = 0; i < 4;i++) ground2Near[i].setScale(vectorScale);
	}
	
	/**
	 * musicOn is cleared before releasePlayer so that a completion callback from the track player
	 * does not chain to another track. The effect streams are then stopped and the countdowns
	 * moved 300 to 420 seconds out, each later one staggered after the one before.
	 */
	public void stopAll(){
		try{
			if (mediaPlayer!=null)
			if (mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
			}
		}
		catch(Exception e){
			
		}
		this.musicOn=false;
		releasePlayer();
		
		try{
			if(tapStreamId!=0)soundPool.stop(tapStreamId);
			if(scoreStreamId!=0)soundPool.stop(scoreStreamId);
		}
		catch(Exception e){
			
		}
		// First effect 300 to 420 s away, second 1 to 11 s after it, third 2 to 3 s after that;
		// update keeps the same ordering when it reschedules.
		tapCountdown = ((float)Math.random() * 120f) + 300f;
		scoreCountdown = tapCountdown + 1f + ((float)Math.random() * 10f);
		jumpCountdown = scoreCountdown + 2f + ((float)Math.random() * 1f);
		
		this.started = false;
	}
	
	/**
	 * Resizes the renderer now but defers the projection rebuild to the next update through
	 * viewportDirty.
	 */
	public void requestRedraw(){
		viewportDirty=true;
		renderer.resize(surface.getWidth(), surface.getHeight());
	}
	
	@Override
	public void onUpdate(){
		requestRedraw();
	}
	
	/**
	 * Uses the same float 25% and 75% split as render, so each bush's variant matches the band it
	 * is drawn in; for 240 bushes the bounds are 60 and 180.
	 */
	void updateHeightTints(){
		int segment1 = Math.round(this.spawnCount * 0.25f);
		for (int i =0; i < segment1;i++){
			bushes[i].setVariant(0);
		}
		int segment2 =   Math.round(this.spawnCount * 0.75f);
		for (int i=segment1; i < segment2;i++){
			bushes[i].setVariant(1);
		}
		for (int i=segment2; i < spawnCount;i++){
			bushes[i].setVariant(2);
		}
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public void resume() {
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void render(float deltaTime, float levelOffset) {
		// levelOffset is also added to the x of rings, tile, bird, player, coin and clouds below,
		// so those move together with the trail.
		trail.levelOffset = levelOffset;
		// Only the sky colour change sets skyDirty; the projection itself is rebuilt every frame
		// by setupViewport below.
		if (skyDirty){
			applyViewport();
		}
		// Makes the surface's GL context current so the GL calls that follow act on this surface.
		surface.makeCurrent();
		renderer.beginFrame();
		setupViewport(renderer.getWidth(), renderer.getHeight());
		// Must come after setupViewport, which disables dithering, so this pass is drawn with
		// dithering on.
		GLES11.glEnable(GLES11.GL_DITHER);
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
		// The fireflies and droplets use straight alpha blending; the batch is ended and restarted
		// at 419 to 420 before the blend function switches to GL_ONE source blending for the rest
		// of the frame.
		GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		spriteBatch.begin(textureAtlas);
		
		// every layer follows the device tilt with its own depth factor
		float yOff = (float)Math.sin(tiltX) * 320f;
		// Amplitudes fall with depth: 320/330 here, 280/300 for scrollers, 270/290 far, 260/270
		// near, 240 far bushes, 250 layers, 100 swarms; the foreground uses negative amplitudes so
		// it moves opposite to the background.
		float xOff = 330f * (float)Math.sin(tiltY);
		for (int i = 0; i < fireflies.length; i++){
			Firefly firefly = fireflies[i];
			// Fireflies are drawn at 2.5 times their own size, with brightness as alpha.
			spriteBatch.draw(firefly.position.x + xOff, firefly.position.y + yOff, firefly.drawWidth * 2.5f, 2.5f * firefly.drawHeight, 1f, 1f, 1f, firefly.brightness, firefly.frame);
		}
		for (int i = 0; i < 3; i++){
			Droplet droplet = droplets[i];
			if (droplet.moving){
				spriteBatch.draw(droplet.position.x + xOff, droplet.position.y + yOff, 256f, 192f, 1f, 1f, 1f, droplet.fade, dropletSprite);
			}
		}
		spriteBatch.end();
		spriteBatch.begin(textureAtlas);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		// The sun sprite sits at the ground entity's position, the only background item that also
		// takes scrollOffset.
		spriteBatch.draw(ground.position.x + xOff, ground.position.y + scrollOffset + yOff, 384f, 384f, 1f, 1f, 1f, 1f, this.sunSprite);
		
		float yOffScroller = (float)Math.sin(tiltX) * 280f;
		float xOffScroller = 300f * (float)Math.sin(tiltY);
		// All scrollers share the first one's size, so setScale on scrollers[0] is enough to
		// change their drawn width.
		float scrollerW = scrollers[0].size.x;
		float scrollerH = scrollers[0].size.y;
		for (int i = 0; i < 5; i++){
			Scroller scroller = scrollers[i];
			// waterSprites has two entries, so scroller.frame has to be 0 or 1 here.
			spriteBatch.draw(scroller.position.x + xOffScroller, scroller.position.y + yOffScroller, scrollerW, scrollerH, 1f, 1f, 1f, 1f, waterSprites[scroller.frame]);
		}
		
		float yOffFar = (float)Math.sin(tiltX) * 270f;
		float xOffFar = 290f * (float)Math.sin(tiltY);
		// With obstacleCount at 55 this covers obstacles 25 to 54, the ones initObjects attaches
		// to the far pillars.
		for (int i = 25; i < obstacleCount; i++){
			Obstacle obstacle = obstacles[i];
			if (obstacle.active){
				Sprite sprite = obstacleFramesSmall[obstacle.type].getFrame(obstacle.stateTime, 0);
				if (!obstacle.exploded){
					spriteBatch.draw(obstacle.position.x + xOffFar, obstacle.position.y + yOffFar, 20f, 26f, 1f, 1f, 1f, 0.2f, sprite);
				}
				else{
					// An exploded obstacle is drawn as its particles, each with the first frame of
					// the particle animation for its type, at alpha 0.2.
					for (int ix = 0; ix < obstacle.particles.length; ix++){
						Sprite particleSprite = particleFrames[obstacle.type].getFrame(0f, 0);
						spriteBatch.draw(obstacle.particles[ix].position.x + xOffFar, obstacle.particles[ix].position.y + yOffFar, obstacle.particles[ix].drawWidth, obstacle.particles[ix].drawHeight, 1f, 1f, 1f, 0.2f, particleSprite);
					}
				}
			}
			// initObjects attaches flash i to obstacle i + 1, so obstacle i's flash is at index i
			// - 1.
			Flash flash = flashes[i - 1];
			if (flash.visible){
				Sprite sprite = flashFrames.getFrame(flash.timer, 1);
				spriteBatch.draw(flash.position.x + xOffFar, flash.position.y + yOffFar, 64f, 48f, 1f, 1f, 1f, 0.2f, sprite);
			}
		}
		for (int i = 0; i < 15; i++){
			Pillar pillar = pillarsFar[i];
			// Only pillars whose scored flag is set are drawn; variant picks one of the six pillar
			// sprites.
			if (pillar.scored){
				spriteBatch.draw(pillar.position.x + xOffFar, pillar.position.y + yOffFar, pillar.size.x, pillar.size.y, 1f, 1f, 1f, 1f, pillarSprites[pillar.variant]);
			}
		}
		
		float yOffNear = (float)Math.sin(tiltX) * 260f;
		float xOffNear = 270f * (float)Math.sin(tiltY);
		// 55 - 30 = 25, so the near band covers obstacles 3 to 24, the ones attached to the near
		// pillars.
		int nearCount = obstacleCount - 30;
		for (int i = 3; i < nearCount; i++){
			Obstacle obstacle = obstacles[i];
			if (obstacle.active){
				Sprite sprite = obstacleFramesSmall[obstacle.type].getFrame(obstacle.stateTime, 0);
				if (!obstacle.exploded){
					spriteBatch.draw(obstacle.position.x + xOffNear, obstacle.position.y + yOffNear, 20f, 26f, 1f, 1f, 1f, 0.2f, sprite);
				}
				else{
					for (int ix = 0; ix < obstacle.particles.length; ix++){
						Sprite particleSprite = particleFrames[obstacle.type].getFrame(0f, 0);
						spriteBatch.draw(obstacle.particles[ix].position.x + xOffNear, obstacle.particles[ix].position.y + yOffNear, obstacle.particles[ix].drawWidth, obstacle.particles[ix].drawHeight, 1f, 1f, 1f, 0.2f, particleSprite);
					}
				}
			}
			Flash flash = flashes[i - 1];
			if (flash.visible){
				Sprite sprite = flashFrames.getFrame(flash.timer, 1);
				spriteBatch.draw(flash.position.x + xOffNear, flash.position.y + yOffNear, 64f, 48f, 1f, 1f, 1f, 0.2f, sprite);
			}
		}
		for (int i = 0; i < 11; i++){
			Pillar pillar = pillarsNear[i];
			if (pillar.scored){
				spriteBatch.draw(pillar.position.x + xOffNear, pillar.position.y + yOffNear, pillar.size.x, pillar.size.y, 1f, 1f, 1f, 1f, pillarSprites[pillar.variant]);
			}
		}
		
		float yOffFarBush = (float)Math.sin(tiltX) * 240f;
		float xOffFarBush = (float)Math.sin(tiltY) * 240f;
		// Far band: from 75% of spawnCount to the end, drawn with partial alpha and shifted by ten
		// times bobScale.
		for (int i = Math.round(this.spawnCount * 0.75f); i < this.spawnCount; i++){
			Bush b = this.bushes[i];
			float size = bushSizeC * b.bobScale * b.sizeFactor;
			spriteBatch.draw(b.position.x + xOffFarBush + b.bobScale * 10f, b.position.y + yOffFarBush + 10f * b.bobScale, size, size, 1f, 1f, 1f, b.alpha, this.bushSpritesC[i % 4]);
		}
		
		float yOffLayer = (float)Math.sin(tiltX) * 250f;
		float xOffLayer = 250f * (float)Math.sin(tiltY);
		float layerW = parallaxLayers[0].size.x;
		float layerH = parallaxLayers[0].size.y;
		for (int i = 0; i < 8; i++){
			ParallaxLayer layer = parallaxLayers[i];
			spriteBatch.draw(layer.position.x + xOffLayer, layer.position.y + yOffLayer, layerW, layerH, 1f, 1f, 1f, 1f, this.parallaxSprite);
		}
		Vector2 backgroundPos = background.position;
		float backgroundY = backgroundPos.y;
		// Ground dust and swarms take a horizontal tilt shift proportional to y / horizon: with
		// the background at y 4 the horizon is 132, so dust at y 64 moves by about 0.48 of
		// xOffLayer.
		float horizon = backgroundY + 128f;
		// The background sprite is stretched by the vertical tilt, and yScale maps dust and swarm
		// heights onto it; tilt 0 gives yScale 1 and yOffLayer 64 gives 1.5.
		float backgroundHeight = yOffLayer + 128f;
		spriteBatch.draw(viewOffsetX + backgroundPos.x, backgroundY, 1536f, backgroundHeight, 1f, 1f, 1f, 1f, this.backgroundSprite);
		float yScale = backgroundHeight / 128f;
		for (int i = 0; i < 4; i++){
			Ground2 g = ground2Near[i];
			Sprite sprite = smallDustFrames.getFrame(g.elapsed, 0);
			spriteBatch.draw(g.position.x + xOffLayer * g.position.y / horizon, g.position.y * yScale, 4f, 4f, 1f, 1f, 1f, 1f, sprite);
		}
		for (int i = 0; i < 6; i++){
			Ground2 g = ground2Mid[i];
			Sprite sprite = smallDustFrames.getFrame(g.elapsed, 0);
			spriteBatch.draw(g.position.x + xOffLayer * g.position.y / horizon, g.position.y * yScale, 3f, 3f, 1f, 1f, 1f, 1f, sprite);
		}
		for (int i = 0; i < 8; i++){
			Ground2 g = ground2Far[i];
			Sprite sprite = smallDustFrames.getFrame(g.elapsed, 0);
			spriteBatch.draw(g.position.x + xOffLayer * g.position.y / horizon, g.position.y * yScale, 2f, 2f, 1f, 1f, 1f, 1f, sprite);
		}
		spriteBatch.end();
		spriteBatch.begin(textureAtlas);
		
		// These checks decide whether obstacles 1 and 2, the ones on the big pillars, are drawn.
		boolean showFirstBig = obstacleCount > 1;
		boolean showSecondBig = obstacleCount > 2;
		float yOffMid = (float)Math.sin(tiltX) * 100f;
		float xOffMid = (float)Math.sin(tiltY) * 100f;
		// The big pillars and the middle bushes are drawn inside this loop, at swarm 0 and swarm
		// 15, so they sit between the swarm rows that initObjects sets up as indexes 0 to 14, 15
		// to 25 and 26 to 32.
		for (int i = 0; i < 33; i++){
			Swarm swarm = swarms[i];
			float alpha = 1f;
			if (i == 0){
				// Adding y * (yScale - 1) to the pillar's y lands it at y * yScale, the same
				// mapping the swarms use.
				float bigYOff = pillarsBig[0].position.y * (yScale - 1f);
				float bigXOff = pillarsBig[0].position.y * xOffLayer / horizon;
				if (showFirstBig){
					Obstacle obstacle = obstacles[1];
					if (obstacle.active){
						Sprite sprite = obstacleFramesLarge[obstacle.type].getFrame(obstacle.stateTime, 0);
						spriteBatch.draw(obstacle.position.x + bigXOff, obstacle.position.y + bigYOff, 40f, 52f, 1f, 1f, 1f, 0.2f, sprite);
					}
					Flash flash = flashes[0];
					if (flash.visible){
						Sprite sprite = flashFramesLarge.getFrame(flash.timer, 1);
						spriteBatch.draw(flash.position.x + bigXOff, flash.position.y + bigYOff, 128f, 96f, 1f, 1f, 1f, 0.2f, sprite);
					}
				}
				Pillar big = pillarsBig[0];
				if (big.scored){
					// The big pillars use the two top sprites, picked by variant % 2.
					spriteBatch.draw(big.position.x + bigXOff, big.position.y + bigYOff, big.size.x, big.size.y, 1f, 1f, 1f, 1f, pillarTopSprites[big.variant % 2]);
				}
			}
			if (i == 15){
				float bigYOff = pillarsBig[1].position.y * (yScale - 1f);
				float bigXOff = pillarsBig[1].position.y * xOffLayer / horizon;
				for (int j = Math.round(this.spawnCount * 0.25f); j < Math.round(this.spawnCount * 0.75f); j++){
					Bush b = this.bushes[j];
					float size = bushSizeB * b.bobScale * b.sizeFactor;
					// Middle band, from 25% to 75% of spawnCount, shifted right and down by 20
					// times bobScale.
					spriteBatch.draw(b.position.x + xOffMid + 20f * b.bobScale, b.position.y + yOffMid + -(20f * b.bobScale), size, size, 1f, 1f, 1f, b.alpha, this.bushSpritesB[j % 4]);
				}
				if (showSecondBig){
					Obstacle obstacle = obstacles[2];
					if (obstacle.active){
						Sprite sprite = obstacleFramesLarge[obstacle.type].getFrame(obstacle.stateTime, 0);
						spriteBatch.draw(obstacle.position.x + bigXOff, obstacle.position.y + bigYOff, 48f, 64f, 1f, 1f, 1f, 0.2f, sprite);
					}
					Flash flash = flashes[1];
					if (flash.visible){
						Sprite sprite = flashFramesLarge.getFrame(flash.timer, 1);
						spriteBatch.draw(flash.position.x + bigXOff, flash.position.y + bigYOff, 128f, 96f, 1f, 1f, 1f, 0.2f, sprite);
					}
				}
				Pillar big = pillarsBig[1];
				if (big.scored){
					spriteBatch.draw(big.position.x + bigXOff, big.position.y + bigYOff, big.size.x, big.size.y, 1f, 1f, 1f, 1f, pillarTopSprites[big.variant % 2]);
				}
			}
			float swarmX = swarm.position.x + xOffLayer * swarm.position.y / horizon;
			float swarmY = swarm.position.y * yScale;
			// When a wave is active the swarm is tinted and, if the swarm is active, its ten
			// critters are drawn; alpha is reset to 1 per swarm at the loop top, so critters 0 to
			// 4 are opaque and 5 to 9 are at 0.2.
			if (waveActive){
				spriteBatch.draw(swarmX, swarmY, swarm.size.x, swarm.size.y, swarm.tintR, swarm.tintG, swarm.tintB, 1f, swarmSprites[i % 3]);
				if (swarm.active){
					for (int j = 0; j < 10; j++){
						if (j > 4){
							alpha = 0.2f;
						}
						Critter critter = swarm.units[j];
						// critter.state indexes the eleven critter sprites, so it must stay in 0
						// to 10.
						spriteBatch.draw(swarm.position.x + xOffLayer * swarm.position.y / horizon + critter.position.x, swarm.position.y * yScale + critter.position.y, critter.size.x, critter.size.y, 1f, 1f, 1f, alpha, critterSprites[critter.state]);
					}
				}
			}
			else{
				spriteBatch.draw(swarmX, swarmY, swarm.size.x, swarm.size.y, 1f, 1f, 1f, 1f, swarmSprites[i % 3]);
			}
		}
		
		// The extra -40 shifts the whole foreground group left on top of its tilt offset.
		float yOffRing = (float)Math.sin(tiltX) * -100f;
		float xOffRing = (float)Math.sin(tiltY) * -100f - 40f;
		float ringW = rings[0].size.x;
		float ringH = rings[0].size.y;
		for (int i = 0; i < 5; i++){
			Ring ring = rings[i];
			Sprite sprite = ringFrames.getFrame(ring.progress, 0);
			// Rings and the tile are tinted with the palette entry chosen by colorIndex.
			spriteBatch.draw(ring.position.x + levelOffset + xOffRing, ring.position.y + scrollOffset + yOffRing, ringW, ringH, paletteRed[colorIndex], paletteGreen[colorIndex], paletteBlue[colorIndex], 1f, sprite);
		}
		spriteBatch.draw(tile.position.x + levelOffset + xOffRing, tile.position.y + scrollOffset + yOffRing, tile.size.x, tile.size.y, paletteRed[colorIndex], paletteGreen[colorIndex], paletteBlue[colorIndex], 1f, tileSprite);
		
		// State 0 draws the shadow sprite at the bird and the coin animation at the cloud
		// position. States 1, 2, 3, 5 and 6 use the roll animation, 7 the bounce animation, and
		// any other state draws only the glow.
		int state = bird.state;
		if (state == 0){
			Sprite sprite = coinFrames.getFrame(bird.elapsed, 0);
			spriteBatch.draw(bird.position.x + levelOffset + xOffRing, bird.position.y + scrollOffset + yOffRing, bird.size.x, bird.size.y, 1f, 1f, 1f, 1f, shadowSprite);
			spriteBatch.draw(cloud.position.x + levelOffset + xOffRing, cloud.position.y + scrollOffset + yOffRing, 16f, 16f, 1f, 1f, 1f, 1f, sprite);
		}
		else{
			Animation birdFrames = null;
			if ((state==1)||(state==2)||(state==3)||(state==5)||(state==6)){
				birdFrames = rollFrames;
			}
			else if (state == 7){
				birdFrames = bounceFrames;
			}
			// The glow is drawn only while animating is on; glowLevel indexes five glow sprites,
			// so it must be 0 to 4.
			if (animating)spriteBatch.draw(bird.glowPosition.x + levelOffset + xOffRing, bird.glowPosition.y + scrollOffset + yOffRing, bird.width, bird.height, 1f, 1f, 1f, 1f, glowSprites[glowLevel]);
			if (birdFrames != null){
				Sprite sprite = birdFrames.getFrame(bird.elapsed, 1);
				spriteBatch.draw(bird.position.x + levelOffset + xOffRing, bird.position.y + scrollOffset + yOffRing, bird.width, bird.height, 1f, 1f, 1f, 1f, sprite);
			}
		}
		
		Sprite playerSprite;
		// Tile kind 0 shows the tile animation. Any other kind shows the icon animation, and while
		// that animation is on frame 1 the coin is dropped from the tile position again on each
		// frame.
		if (tile.kind == 0){
			playerSprite = tileFrames.getFrame(tile.elapsed, 0);
		}
		else{
			if (iconFrames.getFrameIndex(tile.elapsed, 0) == 1){
				coin.drop(tile.position);
			}
			if (coin.falling){
				Sprite coinSprite = obstacleFramesLarge[coin.type].getFrame(coin.timer, 0);
				// The falling coin reuses the large obstacle frames of its own type and is drawn
				// mirrored.
				spriteBatch.drawFlipped(coin.position.x + levelOffset + xOffRing, coin.position.y + scrollOffset + yOffRing, coin.size.x, coin.size.y, coinSprite, true);
			}
			playerSprite = iconFrames.getFrame(tile.elapsed, 0);
		}
		spriteBatch.draw(player.position.x + levelOffset + xOffRing, player.position.y + scrollOffset + yOffRing, player.size.x, player.size.y, 1f, 1f, 1f, 1f, playerSprite);
		
		// Only the first bubbleCount clouds are drawn, each sized by its wave value times 24 at
		// alpha 0.2.
		for (int i = 0; i < bubbleCount; i++){
			Cloud b = this.clouds[i];
			Sprite sprite = particleFrames[b.type].getFrame(0f, 0);
			spriteBatch.draw(b.position.x + levelOffset + xOffRing, b.position.y + scrollOffset + yOffRing, b.wave * 24f, b.wave * 24f, 1f, 1f, 1f, 0.2f, sprite);
		}
		
		float yBOff = (float)Math.sin(tiltX) * -220f;
		float xBOff = (float)Math.sin(tiltY) * -220f;
		// Front band: the first 25% of the bushes, drawn last and fully opaque over everything
		// else.
		int cutOffNear = Math.round(this.spawnCount * 0.25f);
		for (int i = 0; i < cutOffNear; i++){
			Bush b = this.bushes[i];
			float size = bushSizeA * b.bobScale * b.sizeFactor;
			spriteBatch.draw(b.position.x + xBOff - 30f * b.bobScale, b.position.y + yBOff - 30f * b.bobScale, size, size, 1f, 1f, 1f, 1f, this.bushSpritesA[i % 4]);
		}
		spriteBatch.end();
		renderer.endFrame();
	}
	
	@Override
	public void applyViewport() {
		// viewportDirty is cleared at the start and skyDirty at the end, so a call from either
		// update or render settles both flags.
		viewportDirty = false;
		if (reloadTextureOnResize){
			textureAtlas.reload();
		}
		surface.makeCurrent();
		GLES11.glEnable(GLES11.GL_CULL_FACE);
		GLES11.glFrontFace(GLES11.GL_CCW);
		GLES11.glCullFace(GLES11.GL_BACK);
		int height = surface.getHeight();
		int width = surface.getWidth();
		GLES11.glViewport(0, 0, width, height);
		// Prints the clear colour to standard output on every call.
		System.out.println("skylight:" + skyRed + " " + skyGreen + " " + skyBlue);
		GLES11.glClearColor(skyRed, skyGreen, skyBlue, 1.0f);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		float viewY;
		float viewX;
		float viewWidth;
		// Portrait shows an 896-unit-wide window starting at x 584; landscape shows 1536 units
		// from x 150 and shifts the background by 150 to match.
		if (width < height){
			viewY = 50f;
			viewX = 584f;
			viewWidth = 896f;
			viewOffsetX = 0f;
		}
		else{
			viewY = 400f;
			viewX = 150f;
			viewOffsetX = 150f;
			viewWidth = 1536f;
		}
		// Keeps the surface's aspect ratio: a 1920x1080 surface gives 1536 / 1920 * 1080 = 864,
		// and a 1080x1920 one gives 896 / 1080 * 1920 ≈ 1593.
		float viewHeight = viewWidth / surface.getWidth() * surface.getHeight();
		// The bottom edge is placed so that viewY units are left above the window; when that would
		// put it more than 20 below zero it is pulled back to 65%, so -100 becomes -65.
		float fix = Scene.sceneHeight - viewHeight - viewY;
		if (fix < -20f)fix = fix * 0.65f;
		// Near and far are given as 1 and -1, which reverses the usual depth direction of the
		// orthographic projection.
		GLES11.glOrthof(viewX, viewWidth + viewX, fix, fix + viewHeight, 1.0f, -1.0f);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glDisable(GLES11.GL_DITHER);
		GLES11.glEnable(GLES11.GL_SMOOTH);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		skyDirty = false;
	}
	
	@Override
	public void update(float deltaTime) {
		// long frames are clamped so the countdowns and animations do not jump
		float delta = 0.1f;
		// Steps longer than 0.1 s become 0.1, so 0.25 is treated as 0.1 while 0.016 passes
		// unchanged.
		if (!(deltaTime > 0.1f)){
			delta = deltaTime;
		}
		if (viewportDirty){
			applyViewport();
		}
		// The countdowns run while the scene is running, or while a sequence started by startGame
		// is still in progress.
		if (this.running || this.started){
			tapCountdown -= delta;
			scoreCountdown -= delta;
			jumpCountdown -= delta;
			if (tapCountdown < 0f){
				// Reschedules 120 to 240 s ahead, then starts the intro clip if the player exists
				// and is prepared.
				tapCountdown = ((float)Math.random() * 120f) + 120f;
				if(soundTapOn){
					if (mediaPlayer!=null){
						try{
							if (prepared)mediaPlayer.start();
						}
						catch(Exception e){
							
						}
					}
					// If neither later sound is enabled, the started sequence ends with this one.
					if((!soundScoreOn) && (!soundJumpOn) && (started))started=false;
				}
			}
			if (scoreCountdown<0f){
				// The next second sound is placed 1 to 11 s after the newly scheduled first one,
				// keeping the order.
				scoreCountdown = tapCountdown + 1f + ((float)Math.random() * 10f);
				if(soundScoreOn){
					try{
						tapStreamId = soundPool.play(tapSoundSP, 1f, 1f, 1, 0, 1f);
					}
					catch(Exception e){
						// If soundPool is null the call throws, and loadSounds builds a fresh
						// pool; this play is lost, but later ones can succeed.
						loadSounds();
					}
					if((!soundJumpOn) && (started))started=false;
				}
			}
			if (jumpCountdown<0f){
				// Placed 2 to 3 s after the rescheduled second sound; this is the last sound of
				// the sequence, so any started sequence ends here.
				jumpCountdown = scoreCountdown + 2f + ((float)Math.random() * 1f);
				if(soundJumpOn){
					try{
						scoreStreamId = soundPool.play(scoreSoundSP, 0.8f, 0.8f, 1, 0, 1f);
					}
					catch(Exception e){
						loadSounds();
					}
					if(started)started=false;
				}
			}
		}
		// Input is read before the entities advance so the touch scroll from this frame is already
		// in place.
		processInput();
		for (int i = 0; i < 3; i++){
			droplets[i].update(delta);
		}
		for (int i = 0; i < fireflies.length; i++){
			fireflies[i].twinkle(delta);
		}
		for (int i = 0; i < 33; i++){
			swarms[i].update(delta);
			if (lastScale != targetScale){
				swarms[i].rescale(targetScale);
			}
		}
		for (int i = 0; i < 15; i++){
			pulses[i].animate(delta);
		}
		if (lastScale != targetScale){
			parallaxLayers[0].rescale(targetScale);
		}
		// Only the first layer scrolls; the loop below places layer i at first.x + i * scale *
		// 256, so with scale 1 and first.x -300 layer 3 lands at 468.
		parallaxLayers[0].scroll(delta);
		// the other layers are chained to the first one
		float layerX = parallaxLayers[0].position.x;
		float layerStep = parallaxLayers[0].scale * 256f;
		for (int i = 1; i < 8; i++){
			parallaxLayers[i].setX(i * layerStep + layerX);
		}
		if (lastScale != targetScale){
			scrollers[0].setScale(targetScale);
		}
		// step reports whether the first scroller wrapped; only then do the followers also take a
		// new frame index, the first's frame plus their own offset.
		boolean wrapped = scrollers[0].step(delta);
		float scrollerX = scrollers[0].position.x;
		int scrollerFrame = scrollers[0].frame;
		float scrollerW = scrollers[0].size.x;
		for (int i = 1; i < 5; i++){
			if (wrapped){
				scrollers[i].set(i * scrollerW + scrollerX, scrollerFrame + i);
			}
			else{
				scrollers[i].setX(i * scrollerW + scrollerX);
			}
		}
		for (int i = 0; i < 300; i++){
			// Rotating by frameIndex hands each bush a different one of the 20 offsets each frame,
			// repeating every 20 frames.
			bushes[i].update(delta, bushOffList[(frameIndex + i) % 20]);
		}
		this.trail.update(delta);
		Vector2[] points = trail.points;
		trailHeadFactor = -((points[0].x + 42f) * 0.17f / 84f) + 1f;
		float headY = points[0].y;
		// The trail point count bounds every index below, so lookups ahead of trail.index wrap
		// around.
		int pointCount = trail.getCount();
		for (int i = 0; i < 5; i++){
			if (lastScale != targetScale){
				rings[i].setScale(targetScale);
			}
			int index = trail.index;
			// Ring i follows the y of the trail point 15 * i ahead of the head (0, 15, 30, 45,
			// 60); its x spreads by 136 * i only when targetScale is below 1.
			rings[i].drag(delta, trail.points[(i * 15 + index) % pointCount].y, -(i * 136f * (1f - targetScale)) + trail.points[index].x);
		}
		int birdState = bird.state;
		// Bird state 4 switches the tile to kind 1 and state 5 back to kind 0, which is what
		// render tests to choose between the tile and icon animations.
		if (birdState == 4){
			tile.kind = 1;
			tile.updateFrame();
		}
		else if (birdState == 5){
			tile.kind = 0;
			tile.updateFrame();
		}
		int trailIndex = trail.index;
		// The tile follows the point 75 ahead, just past the last ring at 60.
		tile.move(delta, trail.points[(trailIndex + 75) % pointCount].y, -((1f - targetScale) * 544f) + trail.points[trailIndex].x);
		if (lastScale != targetScale){
			tile.rescale(targetScale);
			bird.rescale(targetScale);
		}
		// The tile moves first so the player, bird and cloud follow its updated position in the
		// same frame.
		player.update(delta, tile.position);
		bird.update(delta, tile.position);
		cloud.move(delta, tile.position);
		coin.advance(delta);
		for (int i = 0; i < 120; i++){
			clouds[i].advance(delta);
		}
		int state = bird.state;
		boolean birdBusy;
		boolean birdIdle;
		// The bird counts as busy in states 1 to 4; every other state counts as idle.
		if (state != 4 && state != 1 && state != 2 && state != 3){
			birdBusy = false;
			birdIdle = true;
		}
		else{
			birdBusy = true;
			birdIdle = false;
		}
		// only a limited number of pillar obstacles may stay triggered
		int triggerBudget = 12;
		boolean allSettled = true;
		for (int i = 0; i < 11; i++){
			if (lastScale != targetScale){
				pillarsNear[i].setScale(targetScale);
			}
			boolean settled = pillarsNear[i].update(delta, birdBusy, birdIdle);
			if (pillarsNear[i].obstacle.scored && --triggerBudget <= 0 && !pillarsNear[i].obstacle.exploded){
				pillarsNear[i].obstacle.scored = false;
			}
			allSettled = allSettled && settled;
		}
		for (int i = 0; i < 15; i++){
			if (lastScale != targetScale){
				pillarsFar[i].setScale(targetScale);
			}
			boolean settled = pillarsFar[i].update(delta, birdBusy, birdIdle);
			if (pillarsFar[i].obstacle.scored && --triggerBudget <= 0 && !pillarsFar[i].obstacle.exploded){
				pillarsFar[i].obstacle.scored = false;
			}
			allSettled = allSettled && settled;
		}
		for (int i = 0; i < 2; i++){
			if (lastScale != targetScale){
				pillarsBig[i].setScale(targetScale);
			}
			boolean settled = pillarsBig[i].update(delta, birdBusy, birdIdle);
			allSettled = allSettled && settled;
		}
		for (int i = 0; i < 54; i++){
			flashes[i].advance(delta);
		}
		for (int i = 0; i < 8; i++){
			ground2Far[i].update(delta);
		}
		for (int i = 0; i < 6; i++){
			ground2Mid[i].update(delta);
		}
		for (int i = 0; i < 4; i++){
			ground2Near[i].update(delta);
		}
		// Keeps frameIndex in 0 to 19, matching the 20 entries of bushOffList.
		if (++frameIndex > 19){
			frameIndex = 0;
		}
	}
	
	void loadSounds() {
		try{
			// The builder requires API 21 or later; older devices use the deprecated constructor,
			// both with five streams.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				soundPool = new SoundPool.Builder()
						.setMaxStreams(5)
						.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build())
						.build();
			}
			else {
				soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			}
			
			int priority = 1;
			// The intro track is also loaded into the pool, but its sample ID is not kept.
			soundPool.load(context, R.raw.intro_track, 1);
			tapSoundSP = soundPool.load(context, R.raw.tap_sound, priority);
			scoreSoundSP = soundPool.load(context, R.raw.score_sound, priority);
			soundPool.setVolume(scoreSoundSP,0.8f, 0.8f);
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Releasing and nulling means each new track gets a fresh player; any failure here is
	 * swallowed.
	 */
	void releasePlayer(){
		try{
			if (trackPlayer!=null){
				if (trackPlayer.isPlaying()){
					trackPlayer.stop();
				}
				trackPlayer.release();
				trackPlayer = null;
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * A request to turn music on becomes off when no track is enabled. The current track player is
	 * always released, and when on, a short cue plays at 0.1 volume before the next enabled track
	 * starts. musicOn then decides whether each finished track chains to the next.
	 */
	public void setMusicPlaying(boolean value ){
		if (value){
			boolean musicOnNew=false;
			for (int i =0; i < trackIds.length;i++){
				if (trackCheck[i]){
					musicOnNew=true;
				}
			}
			value=musicOnNew;
		}
		releasePlayer();
		
		if (value){
			try{
				soundPool.play(gameOverSoundSP,0.1f,0.1f,1,0,1.0f);
			}
			catch (Exception e){
				loadSounds();
			}
			playNextTrack();
		}	
		this.musicOn=value;
	}
	
	/**
	 * track indexes the twelve-entry track tables, so it must be 0 to 11.
	 */
	public void setTrackEnabled(int track,boolean value){
		this.trackCheck[track] = value;
	}
	
	/**
	 * 0, 1 and 2 switch the intro clip, the first effect and the second effect; other indexes are
	 * ignored.
	 */
	public void setSoundEnabled(int index,boolean value){
		if (index==0)this.soundTapOn = value;
		if (index==1)this.soundScoreOn = value;
		if (index==2)this.soundJumpOn = value;
	}
	
	/**
	 * Stopping does the same as stopAll except that the music track keeps playing: the intro is
	 * rewound, the effect streams are stopped and the countdowns are moved 300 to 420 s out.
	 */
	public void setRunning(boolean running){
		this.running = running;
		if (!running){
			try{
				if (mediaPlayer!=null)
				if (mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
				}
			}
			catch(Exception e){
				
			}
			try{
				if(tapStreamId!=0)soundPool.stop(tapStreamId);
				if(scoreStreamId!=0)soundPool.stop(scoreStreamId);
			}
			catch(Exception e){
				
			}
			tapCountdown = ((float)Math.random() * 120f) + 300f;
			scoreCountdown = tapCountdown + 1f + ((float)Math.random() * 10f);
			jumpCountdown = scoreCountdown + 2f + ((float)Math.random() * 1f);
			this.started = false;
		}
	}
	
	/**
	 * Builds the same projection as applyViewport every frame, but with glViewport taken from the
	 * renderer's size, and it clears neither dirty flag.
	 */
	void setupViewport(int width, int height) {
		GLES11.glEnable(GLES11.GL_CULL_FACE);
		GLES11.glFrontFace(GLES11.GL_CCW);
		GLES11.glCullFace(GLES11.GL_BACK);
		GLES11.glViewport(0, 0, width, height);
		GLES11.glClearColor(skyRed, skyGreen, skyBlue, 1.0f);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		float viewY;
		float viewWidth;
		float viewX;
		if (surface.getWidth() < surface.getHeight()){
			viewY = 50f;
			viewOffsetX = 0f;
			viewWidth = 896f;
			viewX = 584f;
		}
		else{
			viewY = 400f;
			viewOffsetX = 150f;
			viewWidth = 1536f;
			viewX = 150f;
		}
		float viewHeight = viewWidth / surface.getWidth() * surface.getHeight();
		float fix = Scene.sceneHeight - viewHeight - viewY;
		if (fix < -20f)fix = fix * 0.65f;
		GLES11.glOrthof(viewX, viewX + viewWidth, fix, fix + viewHeight, 1.0f, -1.0f);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		GLES11.glDisable(GLES11.GL_DITHER);
		GLES11.glEnable(GLES11.GL_SMOOTH);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
	}
	
	void initObjects() {
		// The renderer starts at the surface size; requestRedraw resizes it later.
		renderer = new GlRenderer(surface.getWidth(), surface.getHeight());
		// The static scene size is set here before the bushes below are placed using it.
		Scene.sceneHeight = Screen.HEIGHT;
		Scene.sceneWidth = Screen.WIDTH;
		
		cameraSpeed= 0.05f;
		
		// The batch capacity grows with the particle count per obstacle.
		spriteBatch = new SpriteBatch(surface, (Obstacle.PARTICLE_COUNT * 24 + 905) / 2);
		swarmSprites = new Sprite[3];
		bushSpritesA = new Sprite[4];
		bushSpritesB = new Sprite[4];
		bushSpritesC = new Sprite[4];
		waterSprites = new Sprite[2];
		pillarSprites = new Sprite[6];
		pillarTopSprites = new Sprite[2];
		
		obstacleFramesLarge = new Animation[6];
		obstacleFramesSmall = new Animation[6];
		particleFrames = new Animation[6];
		sparkFrames = new Animation[2];

		bushOffList = new float[20];
		bushOffListBase = new float[20];
		for (int i =0; i < 20;i++){
			// Offsets are uniform in -115 to 115; the base copy is what setPlatformScale scales
			// from.
			bushOffList[i]=((float)Math.random() - 0.5f) * 230f;		
			bushOffListBase[i]=bushOffList[i];
		}
		
		droplets = new Droplet[3];
		for (int i = 0; i < 3;i++){
			droplets[i] = new Droplet(768f, 468f, 64f, 128f);
			droplets[i].falling=true;
		}
		
		fireflySprites = new Sprite[3];
			
		// These firefly sprites are built here, not in initTextures, which is why the atlas has to
		// exist before initObjects runs.
		fireflySprites[0] = new Sprite(textureAtlas, 32f * 9f, 32f * 16f, 32, 32);
		fireflySprites[1] = new Sprite(textureAtlas, 32f * 10f, 32f * 16f, 16, 16);
		fireflySprites[2] = new Sprite(textureAtlas, 32f * 10f, 33f * 16f, 16, 16);

		fireflies = new Firefly[200];
		
		Random random = new Random();
		// fixed start positions, x and y interleaved
		float[] startPositions = {766.50073f, 638.05865f, 1593.8992f, 1199.1702f, 827.76154f, 884.1265f, 325.62317f, 726.8108f,
				130.40457f, 633.8759f, 769.4829f, 799.8774f, 1784.4333f, 793.97626f, 158.37366f, 510.5807f, 325.91626f,
				726.7933f, 1857.1877f, 602.8033f, 1825.116f, 970.7627f, 653.52185f, 585.4308f, 1381.0791f, 267.09903f,
				1307.032f, 255.42073f, 260.43277f, 1072.3271f, 1764.2449f, 604.75165f, 1769.4998f, 407.29596f,
				448.57965f, 934.73096f, 1349.6638f, 1166.4209f, 1813.8442f, 969.1599f, 1103.7139f, 240.1529f,
				1407.9556f, 1144.6809f, 742.20703f, 342.71124f, -133.253f, 946.39685f, 697.3382f, 768.41956f,
				1793.7319f, 753.0629f, 144.21048f, 594.89215f, 513.8899f, 1025.07f, 1669.0186f, 1022.79736f, -55.5567f,
				424.67493f, 736.6469f, 457.81964f, 964.9444f, 1066.6398f, 885.92365f, 230.69621f, 983.31024f,
				1003.2008f, 273.48987f, 865.6169f, 1003.53156f, 1015.8329f, 397.45654f, 364.8474f, 1098.8489f,
				778.6293f, 1885.7961f, 774.92444f, 1552.7805f, 259.35028f, 246.82281f, 570.4578f, 1064.6304f, 455.3852f,
				868.8215f, 960.1823f, 483.54358f, 491.6247f, 1903.7998f, 1140.8777f, 1526.2664f, 981.93726f, 1840.5447f,
				667.4034f, 390.0829f, 694.0333f, 1047.7004f, 793.2936f, 1843.6748f, 497.20068f, 60.188858f, 1178.7858f,
				-51.844902f, 866.8862f, 1263.0269f, 566.9409f, 62.403183f, 1128.5028f, 352.96378f, 1034.2805f, 745.008f,
				256.95847f, -28.489037f, 259.64893f, 1148.146f, 774.56665f, 1061.2378f, 853.97266f, 893.35724f,
				436.3086f, 964.4124f, 1004.60095f, 1783.207f, 1112.3016f, -107.299995f, 876.9623f, 414.91437f,
				983.8825f, 1088.7053f, 776.5803f, -102.64609f, 863.4248f, 466.6789f, 874.4896f, 315.89212f, 437.38046f,
				1743.676f, 939.433f, 1960.259f, 1140.1611f, 366.73648f, 910.60675f, 1312.5029f, 449.1055f, 530.3673f,
				988.6285f, 1901.3889f, 259.18488f, 190.44675f, 992.72003f, 737.8301f, 391.77106f, 633.25287f,
				348.23798f, 422.53137f, 467.10318f, 1245.7229f, 929.1887f, 67.17059f, 798.4157f, 1382.9609f, 476.27118f,
				1043.7952f, 288.04092f, 1888.8306f, 436.13855f, 337.37772f, 275.74286f, 76.74309f, 570.9646f,
				-121.47465f, 320.42612f, 163.51312f, 746.7672f, 359.30093f, 601.549f, 396.2071f, 297.33875f, 1728.971f,
				1180.2911f, 1250.9805f, 893.66113f, 255.43518f, 300.58875f, 1934.8359f, 1124.9604f, 1244.8582f,
				1133.5845f, 398.12933f, 586.29034f, -130.33795f, 527.2095f, 1838.9836f, 621.0647f, 919.23663f,
				312.70325f, 1203.4109f, 1033.2278f, 40.987793f, 873.7214f, 366.41016f, 942.46265f, 687.8651f, 662.8669f,
				1843.823f, 926.4405f, -102.60858f, 476.7668f, 1226.6335f, 664.5746f, 1369.0024f, 1012.0928f, 1545.969f,
				657.22125f, 916.3078f, 456.20132f, 895.4965f, 363.42432f, 1962.3589f, 790.5459f, 887.99066f, 708.7757f,
				1073.551f, 782.837f, 1220.5137f, 674.7958f, 1094.8345f, 1053.2373f, 1854.313f, 1172.2103f, 553.9842f,
				426.65112f, 1052.7058f, 801.5868f, 1785.5898f, 958.4345f, 1144.9946f, 748.82886f, 1153.9236f,
				328.26105f, 423.26318f, 660.27234f, 983.8127f, 1200.3077f, 237.48691f, 1183.7241f, 1643.3132f,
				568.0055f, 1468.9717f, 335.80807f, 1471.5376f, 320.04138f, 1222.4553f, 1093.2222f, 1401.9316f,
				967.5628f, 237.68564f, 788.1344f, 77.51138f, 424.4356f, 591.6623f, 297.6434f, 1202.429f, 314.19287f,
				1079.02f, 238.16995f, 1523.0979f, 818.16095f, 548.35846f, 1082.91f, 1749.4072f, 293.82996f, 1650.8647f,
				571.4758f, 1336.2996f, 665.6109f, 834.9051f, 632.9643f, 957.13226f, 535.03357f, 875.5052f, 284.61258f,
				-54.426445f, 286.2179f, 1270.5085f, 528.2947f, 667.26794f, 1123.366f, 1791.0742f, 830.2623f, 1538.4993f,
				382.9746f, 1070.1045f, 589.68304f, 1212.241f, 733.06824f, 53.988647f, 372.67505f, 1450.8748f,
				926.71735f, 146.73965f, 368.71893f, 1166.8792f, 379.51617f, 1895.6025f, 758.40155f, 942.3859f,
				338.45844f, 1465.5005f, 825.44635f, 1471.5376f, 387.5008f, 1961.8865f, 579.70465f, 1156.0142f,
				1177.6245f, 282.25412f, 794.9335f, 225.42563f, 519.3039f, 1630.1733f, 821.276f, 865.5248f, 609.2382f,
				675.05023f, 908.8752f, 293.14853f, 249.3564f, 1925.013f, 1071.3799f, 965.6281f, 742.47485f, 800.3769f,
				1012.7205f, 313.64056f, 498.44434f, 296.7867f, 354.4826f, 571.1818f, 413.24075f, 1967.6138f, 371.10843f,
				-20.862831f, 1045.6217f, 1927.406f, 478.4301f, 1426.9478f, 1144.5945f, 527.1944f, 474.0921f, 32.87857f,
				691.8069f, 783.396f, 560.38904f, 1218.6199f, 1132.0609f, 952.5369f, 1079.9465f, 661.50006f, 310.43185f,
				868.1387f, 603.17523f, 1369.6274f, 317.79932f, 236.04254f, 924.7353f, 149.15787f, 519.72705f,
				1558.1245f, 695.6919f, 342.24683f, 624.88074f, -69.09329f, 1122.8533f, 1445.8582f, 788.59955f,
				1154.8982f, 1089.1099f, 819.5347f, 425.11087f, 1291.4248f, 855.0997f, 1562.8142f, 311.50494f,
				1234.0171f, 467.528f, 1665.617f, 980.0949f, 1278.6895f, 999.62305f, 1698.3723f, 836.767f, -73.09895f,
				1083.2982f, -3.188568f, 388.56354f, 774.3471f, 546.13855f, 1188.384f, 713.20337f};

		// Each firefly reads startPositions[2i] as x and [2i + 1] as y, so the table holds two
		// values per firefly, 400 for 200.
		for (int i = 0; i < fireflies.length;i++){
			fireflies[i] = new Firefly(0f,0f,32f,32f,fireflySprites, random);
			fireflies[i].position.x=startPositions[i* 2];
			fireflies[i].position.y=startPositions[(i* 2)+1];
		}

		swarms = new Swarm[33];
		
		for (int i = 0; i < 15;i++){
			// Front row: fifteen swarms spaced 122 apart near y 110, each jittered by up to 5 in x
			// and y.
			swarms[i] = new Swarm( (i * 122f)+(((float)Math.random()-0.5f)*10f),-(((float)Math.random()-0.5f)*10f)+110f,96f,144f,220f,0.75f);
		}
		for (int i = 15; i < 26;i++){
			// Middle row: eleven swarms spaced 167 apart, starting at (15 - 8) * 167 = 1169, near
			// y 74.
			swarms[i] = new Swarm( ((i-8) * 167f)+(((float)Math.random()-0.5f)*16f),-(((float)Math.random()-0.5f)*16f)+74f,112f,168f,380f,0.875f);
		}
		for (int i = 26; i < 33;i++){
			// Back row: seven swarms spaced 256 apart, starting at (26 - 14) * 256 = 3072, near y
			// 44.
			swarms[i] = new Swarm( ((i-14) * 256f)+(((float)Math.random()-0.5f)*25f),-(((float)Math.random()-0.5f)*24f)+44f,128f,192f,500f,1.00f);
		}
		pulses = new Pulse[15];
		
		pulses[0] = new Pulse(40f,615f,16f,16f,1.9499999f,0);
		pulses[1] = new Pulse(140f,415f,16f,16f,1.3050001f,0);
		pulses[2] = new Pulse(50f,570f,16f,16f,1.86f,1);
		pulses[3] = new Pulse(256f,500f,16f,16f,2.1f,1);
		pulses[4] = new Pulse(490f,550f,16f,16f,1.05f,1);
		
		pulses[5] = new Pulse(573f,615f,16f,16f,1.8000001f,0);
		pulses[6] = new Pulse(624f,515f,16f,16f,1.05f,0);
		pulses[7] = new Pulse(590f,420f,16f,16f,1.2f,1);
		
		pulses[8] = new Pulse(756f,530f,16f,16f,1.6500001f,1);
		pulses[9] = new Pulse(790f,390f,16f,16f,1.3499999f,1);
		
		pulses[10] = new Pulse(973f,760f,16f,16f,1.698f,0);
		pulses[11] = new Pulse(1121f,547f,16f,16f,1.3815f,0);
		
		pulses[12] = new Pulse(1420f,720f,16f,16f,1.2f,1);
		pulses[13] = new Pulse(756f,950f,16f,16f,1.6500001f,1);
		pulses[14] = new Pulse(1290f,890f,16f,16f,1.3499999f,1);
		
		parallaxLayers = new ParallaxLayer[8];
		// Layers start at -256 spaced 256 apart; update then keeps them chained to layer 0.
		for (int i = 0; i < 8;i++)     parallaxLayers[i] = new ParallaxLayer((256f * i) + (-2f * 128f),128f,256f,128f,160f);
				
		scrollers = new Scroller[5];
		// Scrollers start at -512 spaced 512 apart, each with its own index as the starting frame.
		for (int i = 0; i < 5;i++)  scrollers[i] = new Scroller((512f * i) + (-2f * 256f),200f,512f,128f,20f,i);
		
		bushes = new Bush[300];
		for (int i = 0; i < 300;i++){
			// Initial floors for all 300 bushes are 0 to 74 at -196, 75 to 224 at 80 and the rest
			// at 128; resetSettings then reassigns them through setSpawnDensity.
			float floorY = i < 75 ? -196f : i < 225 ? 80f : 128f;
			bushes[i] = new Bush(Scene.sceneWidth * (float)Math.random(),Scene.sceneHeight * (float)Math.random(),32f,32f,floorY);
		}
		
		pillarsNear = new Pillar[11];
		for (int i = 0; i < 11;i++) pillarsNear[i] = new Pillar(i * 140f + 0f,190f,128f,64f,70.0f);
		
		pillarsFar = new Pillar[15];
		for (int i = 0; i < 15;i++) pillarsFar[i] = new Pillar(i * 106f + 0f,210f,96f,48f,52.0f);
		
		pillarsBig =  new Pillar[2];
	
		pillarsBig[0] = new Pillar(0f,120f,98f,85f,200.0f);
		pillarsBig[1] = new Pillar(0f,90f,118f,102f,300.0f);
		
		ground2Near = new Ground2[4];
		// Dust points: near ones spaced 306 apart between y 32 and 56, mid ones 180 apart between
		// y 64 and 94, far ones 140 apart between y 110 and 120.
		for (int i = 0; i < 4;i++) ground2Near[i] = new Ground2(i * 306f + 0f + ((float)Math.random() - 0.5f) * 12f,32f + (24f * (float)Math.random()),8f,8f,500f, (float)Math.random() * 30f + 30f);
		
		ground2Mid = new Ground2[6];
		for (int i = 0; i < 6;i++) ground2Mid[i] = new Ground2(i * 180f + 0f + ((float)Math.random() - 0.5f) * 9f,64f + (30f * (float)Math.random()),6f,6f,380f, (float)Math.random() * 30f + 30f);
	
		ground2Far = new Ground2[8];
		for (int i = 0; i < 8;i++) ground2Far[i] = new Ground2(i * 140f + 0f + ((float)Math.random() - 0.5f) * 7f,110f + (10f * (float)Math.random()),4f,4f,200f, (float)Math.random() * 30f + 30f);
		
		this.player = new Player(0f,0f,64f,32f,0f);
		
		this.bird = new Bird(29f,28f,64f,52f,0f,0f);
		
		this.cloud = new Cloud2(72f +17f ,58f+10f,24f,24f,0f);
		
		// The tile receives the player instance at construction.
		tile = new Tile(1224f,425f,186f,72f,0f,(float)Math.random()*22f,player);
		
		rings = new Ring[5];
		// Ring i starts at x 552 + 136 * i, with a phase offset of 0.05 * i.
		for (int i = 0; i < 5;i++) rings[i] = new Ring((136f * i) + 416+136f,410f,128f,128f,0f, 0.05f * i);
				
		clouds = new Cloud[120];
		// All 120 clouds are given the first ring's position vector at construction.
		for (int i = 0; i < 120;i++) clouds[i] = new Cloud(0f,0f,32f,32f,rings[0].position,860f,defaultBubbleType);
		trail = new Trail(5,15);
		coin = new Coin(92f,26f,64f,84f,2000f,0);
		ground = new Ground(1024f + 124f,320f,384f,384f);
		background = new Background(0f,4f,512f,128f);
		obstacles = new Obstacle[55];
		for (int i = 0; i < 55;i++){
			float waveSum=0.0f;
			float waveSpeed=0.0f;
			// Obstacle 0 gets 1200 plus up to 100, obstacles 1 and 2 get fixed 380 and 450, and
			// the rest get 113 plus up to 103; each sum is passed negated.
			if (i==0){
				waveSum=100f *(float)Math.random(); 
				waveSpeed=1200f;
				waveSum+=waveSpeed;
			}
			else{
				if(i==1){
					waveSum=380f;
				}
				else{
					if(i==2){
						waveSum=450f;
					}
					else{
						waveSum=103f *(float)Math.random(); 
						waveSpeed=113f;
						waveSum+=waveSpeed;
					}
				}
			}
			obstacles[i] = new Obstacle(240f * (float)Math.random(),-128f,1f,2f,-  waveSum,10f + (10.0f * (float)Math.random()), true, obstacleType);
		}
		// Wiring: obstacles 1 and 2 go with the big pillars, 3 to 13 are the near pillars' own
		// obstacles, 14 to 24 are also attached to the near pillars, 25 to 39 are the far pillars'
		// own and 40 to 54 are extra far ones. Only the own ones are stored in pillar.obstacle,
		// which update checks for the trigger budget.
		obstacles[1].attachColumn(pillarsBig[0]);
		obstacles[2].attachColumn(pillarsBig[1]);
		pillarsBig[0].obstacle = obstacles[1];
		pillarsBig[0].rising = true;
		pillarsBig[1].obstacle = obstacles[2];
		pillarsBig[1].rising = true;
		for (int i = 0; i < 11;i++){
			obstacles[3 + i].attachColumn(pillarsNear[i]);
			pillarsNear[i].obstacle = obstacles[3 + i];
		}
		for (int i = 0; i < 11;i++){
			obstacles[3 + i + 11].attachColumn(pillarsNear[i]);
		}
		for (int i = 0; i < 15;i++){
			obstacles[3 + i + 11 +11].attachColumn(pillarsFar[i]);
			pillarsFar[i].obstacle = obstacles[3 + i + 11 +11];
		}
		for (int i = 0; i < 15;i++){
			obstacles[3 + i + 11 +11 + 15].attachColumn(pillarsFar[i]);
		}
		
		flashes = new Flash[54];
		for (int i = 0; i < 54;i++){
			float xpos = 0f;
			float ypos = 0f;
			float randY = 0f;
			// Flash i is attached to obstacle i + 1. Flashes 0 and 1 sit above the big pillars at
			// fixed heights, 2 to 7 start from the first near pillar, and 8 to 53 start from the
			// first far pillar, each with a random vertical spread.
			if (i==0){
				xpos = pillarsBig[0].motion.x;
				ypos = pillarsBig[0].position.y + 76f;
				randY = -8.0f;
			}
			else{
				if (i==1){
					xpos = pillarsBig[1].motion.x;
					ypos = pillarsBig[1].position.y + 92f;
					randY = -10.0f;
				}
				else{
					if (i<8){
						xpos = pillarsNear[0].motion.x;
						ypos = pillarsNear[0].position.y + 30f;
						randY =  ((float)Math.random() - 0.5f) * 64f;
					}
					else{
						xpos = pillarsFar[0].motion.x;
						ypos = pillarsFar[0].position.y + 20f;
						randY = ((float)Math.random() - 0.5f) * 48f;
					}
				}
			}
			flashes[i] = new Flash(0f ,ypos,64f,48f,xpos);
			obstacles[i + 1].attachFlash(flashes[i],randY);
		}
		background = new Background(0f,4f,512f,128f);
		
		// The pool has to exist before gameOverSoundSP is loaded into it below.
		loadSounds();
		// MediaPlayer.create returns an already prepared player or null, so prepared is set right
		// away.
		mediaPlayer = MediaPlayer.create(context, R.raw.intro_track);
		if (mediaPlayer!=null)
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer player) {
					prepared=true;
				}
			});
		prepared=true;
		
		gameOverSoundSP = soundPool.load(context, R.raw.game_over_sound, 1);
		// trackIds[i] holds the raw resource for track i + 1; the twelve entries line up with
		// trackCheck, trackOffsets and trackVolumes.
		trackIds[1] = R.raw.track02;
		trackIds[6] = R.raw.track07;
		trackIds[10] = R.raw.track11;
		
		trackIds[0] = R.raw.track01;
		trackIds[11] = R.raw.track12;
		
		trackIds[8] = R.raw.track09;
		
		trackIds[2] = R.raw.track03;
		trackIds[7] = R.raw.track08;
		
		trackIds[3] = R.raw.track04;
		trackIds[9] = R.raw.track10;
		trackIds[4] = R.raw.track05;		
		trackIds[5] = R.raw.track06;
		
		// start offsets in milliseconds
		trackOffsets[0] = 0;
		// Start positions in milliseconds, used by playNextTrack through seekTo; track index 1
		// starts at 5500 ms.
		trackOffsets[1] = 1000 * 5  + 500;
		trackOffsets[2] = 1000 * 10;
		trackOffsets[3] = 1000 * 2;
		trackOffsets[4] = 1000 + 500;
		trackOffsets[5] = 1000 * 4;
		trackOffsets[6] = 1000 * 5 + 500;
		trackOffsets[7] = 1000 * 3;
		trackOffsets[8] = 1000 * 2;
		trackOffsets[9] = 1000 * 4;
		trackOffsets[10] = 1000 * 4;
		trackOffsets[11] = 1000 * 2;
		
		// Per-track volumes for both channels, applied when each track starts.
		trackVolumes[0] = 1.0f;
		trackVolumes[1] = 1.0f;
		trackVolumes[2] = 1.0f;
		trackVolumes[3] = 0.1f;
		trackVolumes[4] = 1.0f;
		trackVolumes[5] = 0.5f;
		trackVolumes[6] = 0.1f;
		trackVolumes[7] = 0.1f;
		trackVolumes[8] = 0.5f;
		trackVolumes[9] = 0.1f;
		trackVolumes[10] = 1.0f;
		trackVolumes[11] = 1.0f;
		
		// This runs last because the setters touch nearly every array allocated above.
		resetSettings(); 
	}

	/**
	 * setSpawnDensity runs first so the tint updates inside setEffectsEnabled and setPlatformScale
	 * use the new count of 240. Progress 1 activates every obstacle, and brightness 0.25 gives the
	 * dim default sky.
	 */
	public void resetSettings(){
		animating = true;
		this.setSpawnDensity(0.8f);
		this.setEffectsEnabled(false);
		this.setCameraSpeed(1.0f);
		this.setBackgroundScale(1f);
		this.setPlatformScale(0.5f);
		this.setAnimating(true);
		this.setProgress(1f);
		this.setBubbleCount(1f);
		this.setTheme(0);
		this.setBubbleType(0);
		this.setSkyBrightness(0.25f);
	}
	
	/**
	 * Every region is cut from the atlas in pixel coordinates. reload calls this again after the
	 * texture is recreated, so the sprites are rebuilt against the reloaded atlas.
	 */
	public void initTextures(){
		// The ring animation is created with the current cameraSpeed as its first argument.
		ringFrames = new Animation(cameraSpeed, new Sprite(textureAtlas, 128f * 0f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 1f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 2f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 3f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 4f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 5f, 128f * 0f, 128f, 128f )
		,new Sprite(textureAtlas, 128f * 6f, 128f * 0f, 128f, 128f )
		);
		
		// Six theme variants, indexed by obstacle.type and coin.type, so setTheme values should be
		// 0 to 5.
		obstacleFramesLarge[0] =new Animation(0.1f,  new Sprite(textureAtlas, 64f * 12f , 128f , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 13f , 128f , 64f, 84f));
		
		obstacleFramesLarge[1] = new Animation(0.1f,  new Sprite(textureAtlas, 64f * 11f , 128f , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 13f , 212f  , 64f, 84f));
		
		obstacleFramesLarge[2] = new Animation(0.1f,  new Sprite(textureAtlas, 64f * 10f , 128f , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 13f , 296f , 64f, 84f));
		
		obstacleFramesLarge[3] =new Animation(0.1f,  new Sprite(textureAtlas, 64f * 14f , 128f , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 15f , 128f , 64f, 84f));
		
		obstacleFramesLarge[4] = new Animation(0.1f,  new Sprite(textureAtlas, 64f * 14f , 212f , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 15f , 212f , 64f, 84f));
		
		obstacleFramesLarge[5] = new Animation(0.1f,  new Sprite(textureAtlas, 64f * 14f , 296f  , 64f, 84f)
		 ,new Sprite(textureAtlas, 64f * 15f , 296f , 64f, 84f));
		
		// Small 20x26 two-frame variants used by the near and far bands, indexed the same way as
		// the large ones.
		obstacleFramesSmall[0] = new Animation(0.1f,  new Sprite(textureAtlas, 768f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 788f , 736f  , 20f, 26f));
		
		obstacleFramesSmall[1] = new Animation(0.1f,  new Sprite(textureAtlas, 808f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 828f , 736f , 20f, 26f));
		
		obstacleFramesSmall[2] = new Animation(0.1f,  new Sprite(textureAtlas, 848f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 868f , 736f , 20f, 26f));
		
		obstacleFramesSmall[3] = new Animation(0.1f,  new Sprite(textureAtlas, 896f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 916f , 736f , 20f, 26f));
		
		obstacleFramesSmall[4] = new Animation(0.1f,  new Sprite(textureAtlas, 936f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 956f , 736f , 20f, 26f));
		
		obstacleFramesSmall[5] = new Animation(0.1f,  new Sprite(textureAtlas, 976f , 736f , 20f, 26f)
		 ,new Sprite(textureAtlas, 996f , 736f , 20f, 26f));
		
		// Six particle sets used for exploded obstacles and for clouds, indexed by their type.
		particleFrames[0] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 0f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 1f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 2f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 3f,256f, 24f, 24f));
		
		particleFrames[1] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 4f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 5f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 6f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 7f,256f, 24f, 24f));
		
		particleFrames[2] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 8f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 9f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 10f,256f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 11f,256f, 24f, 24f));
		
		particleFrames[3] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 0f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 1f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 2f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 3f,280f, 24f, 24f));
		
		particleFrames[4] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 4f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 5f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 6f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 7f,280f, 24f, 24f));
		
		particleFrames[5] = new Animation(0.2f,  new Sprite(textureAtlas, 24f * 8f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 9f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 10f,280f, 24f, 24f)
		,new Sprite(textureAtlas, 24f * 11f,280f, 24f, 24f));
		
		sparkFrames[0] = new Animation(0.1f,  new Sprite(textureAtlas, 862f,32f * 20f, 32f, 32f)
		,new Sprite(textureAtlas, 862f,32f * 21f, 32f, 32f)
		,new Sprite(textureAtlas, 862f,32f * 22f, 32f, 32f));
		
		sparkFrames[1] = new Animation(0.2f,  new Sprite(textureAtlas, 32f * 31f + 16f,32f * 20f, 16f, 16f)
		,new Sprite(textureAtlas, 32f * 31f + 16f,32f * 20f+ 16f, 16f, 16f)
		,new Sprite(textureAtlas, 32f * 31f + 16f,32f * 21f, 16f, 16f)
		,new Sprite(textureAtlas, 32f * 31f + 16f,32f * 21f + 16f, 16f, 16f));
		
		smallDustFrames = new Animation(0.15f,  new Sprite(textureAtlas, 896f,592f, 4f, 4f)
		,new Sprite(textureAtlas, 896f+4f,592f, 4f, 4f)
		,new Sprite(textureAtlas, 896f+8f,592f, 4f, 4f)
		,new Sprite(textureAtlas, 896f+12f,592f, 4f, 4f));
		
		flashFrames = new Animation(0.09f,  new Sprite(textureAtlas, 64f * 12f , 32f * 12f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 13f , 32f * 12f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 14f , 32f * 12f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 15f , 32f * 12f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 12f , 32f * 13.5f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 13f , 32f * 13.5f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 14f , 32f * 13.5f , 64f, 48f)
		 ,new Sprite(textureAtlas, 64f * 15f , 32f * 13.5f , 64f, 48f)
		 );
		
		flashFramesLarge = new Animation(0.08f,  new Sprite(textureAtlas, 128f * 0f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 1f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 2f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 3f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 4f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 5f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 6f , 32f * 29f , 128f, 96f)
		 ,new Sprite(textureAtlas, 128f * 7f , 32f * 29f , 128f, 96f)
		 );
		
		swarmSprites[0] = new Sprite(textureAtlas, 0f * 128f, 320f, 128f, 192f);
		swarmSprites[1] = new Sprite(textureAtlas, 1f * 128f, 320f, 128f, 192f);
		swarmSprites[2] = new Sprite(textureAtlas, 2f * 128f, 320f, 128f, 192f);
				
		bushSpritesA[0] =  new Sprite(textureAtlas, 896f,0f,48f,48f);
		bushSpritesA[1] =  new Sprite(textureAtlas, 944f,0f,48f,48f);
		bushSpritesA[2] =  new Sprite(textureAtlas, 896f,48f,48f,48f);
		bushSpritesA[3] =  new Sprite(textureAtlas, 944f,48f,48f,48f);
		
		bushSpritesB[0] =  new Sprite(textureAtlas, 992f,32f * 0f,32f,32f);
		bushSpritesB[1] =  new Sprite(textureAtlas, 992f,32f * 1f, 32f, 32f);
		bushSpritesB[2] =  new Sprite(textureAtlas, 992f,32f * 2f, 32f, 32f);
		bushSpritesB[3] =  new Sprite(textureAtlas, 992f,32f * 3f, 32f, 32f);
		
		bushSpritesC[0] =  new Sprite(textureAtlas, 896f,104f,24f,24f);
		bushSpritesC[1] =  new Sprite(textureAtlas, 920f,104f,24f,24f);
		bushSpritesC[2] =  new Sprite(textureAtlas, 944f,104f,24f,24f);
		bushSpritesC[3] =  new Sprite(textureAtlas, 968f,104f,24f,24f);
		
		pillarSprites[0] = new Sprite(textureAtlas, 128f * 1f, 128f * 1f - 0f, 128f, 64f);
		pillarSprites[1] = new Sprite(textureAtlas, 128f * 2f, 128f * 1f - 0f, 128f, 64f);
		pillarSprites[2] = new Sprite(textureAtlas, 128f * 0f, 128f * 1f - 0f, 128f, 64f);
		
		pillarSprites[3] = new Sprite(textureAtlas, 128f * 1f, 128f * 1f + 66f, 128f, 62f);
		pillarSprites[4] = new Sprite(textureAtlas, 128f * 2f, 128f * 1f + 66f, 128f, 62f);
		pillarSprites[5] = new Sprite(textureAtlas, 128f * 0f, 128f * 1f + 66f, 128f, 62f);
		
		pillarTopSprites[0] = new Sprite(textureAtlas, 128f * 3f, 128f * 1f + 0f, 118f, 102f);
		pillarTopSprites[1] = new Sprite(textureAtlas, 128f * 3f, 128f * 2f + 0f, 118f, 102f);
		
		parallaxSprite = new Sprite(textureAtlas, 0f, 128f * 4f, 256f, 128f);
		sunSprite = new Sprite(textureAtlas, 128f * 4f, 128f * 4f, 256f, 256f);
		backgroundSprite = new Sprite(textureAtlas, 128f * 4f, 128f * 2f, 256f, 256f);
		
		this.tileSprite = new Sprite(textureAtlas, 128 * 6f,128 * 4f,186,72 );
		
		glowSprites = new Sprite[5];
		
		glowSprites[0] = new Sprite(textureAtlas, 128f * 3f, 128f * 4f, 96, 64);
		glowSprites[1] = new Sprite(textureAtlas, 128f * 0f, 32f * 20f, 96, 64);
		glowSprites[2] = new Sprite(textureAtlas, 128f * 0f + 96f, 32f * 20f, 96, 64);
		glowSprites[3] = new Sprite(textureAtlas, 128f * 1.5f, 32f * 20f, 96, 64);
		glowSprites[4] = new Sprite(textureAtlas, 128f * 2.25f, 32f * 20f, 96, 64);
		
		shadowSprite =  new Sprite(textureAtlas, 960f, 128f * 4f, 64, 52);

		// Twelve frames used for bird states 1, 2, 3, 5 and 6.
		rollFrames= new Animation(0.1f,  new Sprite(textureAtlas, 384f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 16f, 96, 64)
		 ,new Sprite(textureAtlas, 0f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 96f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 192f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 288f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 0f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 18f, 96, 64)
		 ,new Sprite(textureAtlas, 96f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 192f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 288f, 32f * 22f, 96, 64)
		 );
		
		// Nine frames used for bird state 7.
		bounceFrames = new Animation(0.12f, new Sprite(textureAtlas, 96f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 0f, 32f * 22f, 96, 64)
		 ,new Sprite(textureAtlas, 288f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 192f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 96f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 0f, 32f * 20f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 18f, 96, 64)
		 ,new Sprite(textureAtlas, 384f, 32f * 20f, 96, 64)
		 );
		
		coinFrames= new Animation(0.1f,  new Sprite(textureAtlas, 992f, 32f * 17.8125f, 24f, 24f)
		 ,new Sprite(textureAtlas, 992f, 32f * 18.5625f, 24f, 24f)
		 ,new Sprite(textureAtlas, 992f, 32f * 19.3125f, 24f, 24f)
		 ,new Sprite(textureAtlas, 992f, 32f * 18.5625f, 24f, 24f)
		 );
		
		// The tile animation is used for tile kind 0 and the icon animation for the other kind.
		tileFrames = new Animation(0.1f, new Sprite(textureAtlas, 32f * 26f, 32f * 19f, 64f, 32f)
		 ,new Sprite(textureAtlas, 32f * 28f, 32f * 19f, 64f, 32f)
		 ,new Sprite(textureAtlas, 32f * 24f, 32f * 19f, 64f, 32f)
		 ,new Sprite(textureAtlas, 32f * 28f, 32f * 19f, 64f, 32f));
		
		iconFrames = new Animation(0.2f,  new Sprite(textureAtlas, 32f * 24f, 32f * 20.0625f, 88f, 86f)
		 ,new Sprite(textureAtlas, 32f * 28f, 32f * 20.0625f, 88f, 86f)
		 );
		
		waterSprites[0] = new Sprite(textureAtlas, 512f * 0f, 770f, 512f, 126f);
		waterSprites[1] = new Sprite(textureAtlas, 512f * 1f, 770f, 512f, 126f);
		
		// Eleven critter sprites, one per critter.state value from 0 to 10.
		critterSprites = new Sprite[11];
		
		critterSprites[0] = new Sprite(textureAtlas, 270f, 544f, 24f, 24f);
		critterSprites[1] = new Sprite(textureAtlas, 270f + 24f, 544f, 24f, 24f);
		critterSprites[2] = new Sprite(textureAtlas, 270f + 48f, 544f, 24f, 24f);
		
		critterSprites[3] = new Sprite(textureAtlas, 270f, 544f + 24f, 24f, 24f);
		critterSprites[4] = new Sprite(textureAtlas, 270f + 24f, 544f + 24f, 24f, 24f);
		critterSprites[5] = new Sprite(textureAtlas, 270f + 48f, 544f + 24f, 24f, 24f);
		critterSprites[6] = new Sprite(textureAtlas, 270f + 72f, 544f + 24f, 24f, 24f);
		
		critterSprites[7] = new Sprite(textureAtlas, 270f, 544f + 48f, 24f, 24f);
		critterSprites[8] = new Sprite(textureAtlas, 270f + 24f, 544f + 48f, 24f, 24f);
		critterSprites[9] = new Sprite(textureAtlas, 270f + 48f, 544f + 48f, 24f, 24f);
		critterSprites[10] = new Sprite(textureAtlas, 270f + 72f, 544f + 48f, 24f, 24f);
		
		dropletSprite = new Sprite(textureAtlas,392f,101 * 4f, 96f,64f);
	}
	
	/**
	 * The first call creates the atlas, through the host when no Resources were given; later calls
	 * reload the same atlas object, so sprites that reference it, such as the firefly sprites,
	 * stay valid.
	 */
	public void createTexture() {
		if (this.textureAtlas == null){
			if (this.resources==null)this.textureAtlas = new TextureAtlas((Host) this.host, "texturahd.png");
			else{
				this.textureAtlas = new TextureAtlas(surface,this.resources,"texturahd.png",true);
			}
		}
		else{
			this.textureAtlas.reload();
		}
	}
	
	void playNextTrack(){
		// If the current track is disabled, step forward at most twelve times to the next enabled
		// one. With tracks 3 and 7 enabled and currentTrack 0, this stops at 3.
		if(!this.trackCheck[currentTrack]){
			for (int i =0; i < trackIds.length;i++){
				currentTrack++;
				currentTrack=currentTrack % trackIds.length;
				if(this.trackCheck[currentTrack])break;
			}
		}
		try{
			// If create returns null, the seekTo call throws and the catch skips the rest of the
			// setup; the start below then fails quietly too.
			trackPlayer = MediaPlayer.create(context, this.trackIds[currentTrack]);
			trackPlayer.seekTo(trackOffsets[currentTrack]);
			trackPlayer.setVolume(trackVolumes[currentTrack],trackVolumes[currentTrack]);
			// When a track ends its player is released, and the next one starts only while musicOn
			// is still set.
			trackPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					releasePlayer();
					if(musicOn)playNextTrack();
				}
			});
		}
		catch(Exception e){
			
		}
		
		try{
			trackPlayer.start();
		}
		catch(Exception e){
			
		}
		// move on to the next enabled track for the following call
		for (int i =0; i < trackIds.length;i++){
			currentTrack++;
			currentTrack=currentTrack % trackIds.length;
			if(this.trackCheck[currentTrack])break;
		}
	}
	
	/**
	 * Calls while a sequence is already running are ignored. The intro and effect streams are
	 * stopped, and setting the first countdown to 0 makes it fire on the next update; started
	 * keeps the countdowns running even if running is false.
	 */
	public void startGame(){
		if (!started){
			try{
				if (mediaPlayer!=null)
				if (mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
				}
			}
			catch(Exception e){
				
			}
			
			try{
				if(tapStreamId!=0)soundPool.stop(tapStreamId);
				if(scoreStreamId!=0)soundPool.stop(scoreStreamId);
			}
			catch(Exception e){
				
			}
			
			tapCountdown = 0.0f;
			scoreCountdown = tapCountdown + 1f + ((float)Math.random() * 10.0f);
			// When the intro is off, the first enabled sound fires at once instead of waiting
			// behind the skipped ones.
			if(!soundTapOn && soundScoreOn)scoreCountdown=0f;
			jumpCountdown = scoreCountdown + 2f + ((float)Math.random() * 1f);
			if(!soundTapOn && !soundScoreOn && soundJumpOn)jumpCountdown=0f;
			
			started = true;
		}
	}
	
	/**
	 * Returns at once while no input source is set.
	 */
	public void processInput(){
		if (inputSource == null)return;
		List<InputSource.InputEvent> events = inputSource.getEvents();
		final int eventCount = events.size();
		for (int s = 0; s < eventCount; s++) {
			InputSource.InputEvent event = events.get(s);
			int type = event.type;
			
			// type 0 starts a touch, type 1 ends it
			if (type == 0){
				eventCounter=0;
				touching=true;
				lastValue=event.value;
			}
			else
			if (type != 1){
				eventCounter++;
			}
			
			if (touching) if (type == 2 || type == 1){
				// A drag across four screen widths, divided by touchScale, adds 1 to totalScroll:
				// on a 1080-wide surface with touchScale 1, moving from 500 to 68 gives 432 / 4320
				// = 0.1.
				float sceneSize = (surface.getWidth() * 4f) / touchScale;
				this.scrollSpeed = (lastValue - event.value)/(sceneSize);
				lastValue=event.value;
				if (event.type == 1)touching=false;
				totalScroll+=this.scrollSpeed;
			}
		}
	}
	
	/**
	 * Frees the intro player, the sound pool and the current track player in turn, each guarded so
	 * that one failure does not stop the others.
	 */
	public void releaseResources(){
		try{
			if (mediaPlayer!=null){
				if (mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch(Exception e){
		
		}
		
		try{
			soundPool.release();
		}
		catch(Exception e){
		
		}
		
		releasePlayer();
	}
	
	/**
	 * Restores GPU state after a context loss: the atlas is reloaded in place, the sprites are
	 * rebuilt and the renderer is reset.
	 */
	public void reload(){
		createTexture();
		this.initTextures();
		renderer.reset();
	}
	
	public void setTheme(int value){
		for (int i =0 ; i<55;i++){
			this.obstacles[i].setType(value);
		}
		this.coin.setType(value);
	}
	
	/**
	 * The fraction's rounded count is overwritten, so obstacleCount stays at 55. 1 activates every
	 * obstacle and the coin, and 0 deactivates them; anything else toggles a pattern over
	 * obstacles 3 to 54, while obstacles 1 and 2 and the coin stay active.
	 */
	public void setProgress(float value){
		obstacleCount= Math.round(value * 55f);
		obstacleCount=Math.round(55f);
		boolean fill = false;
		
		if (value==1f){
			for (int i =0 ; i<55;i++){
				this.obstacles[i].setActive(true);
			}
			
			this.coin.setActive(true);
			return;
		}
		if (value==0f){
			for (int i =0 ; i<55;i++){
				this.obstacles[i].setActive(false);
			}
			
			this.coin.setActive(false);
			return;
		}
		int divisor;
		// Above 0.5 everything starts active and every divisor-th obstacle is switched off;
		// otherwise the reverse. 0.75 gives divisor 4, so 3, 7, …, 51 (13 of 52) turn off. 0.25
		// gives the same divisor with those 13 on. 0.5 gives divisor 2, with 3, 5, …, 53 on.
		if (value > 0.5f){
			divisor=Math.round(1f / (1f-value));
			fill=true;
		}
		else divisor=Math.round(1f / value);
		
		for (int i =3 ; i<55;i++){
			this.obstacles[i].setActive(fill);
		}
		
		// every divisor-th small obstacle gets the opposite state
		for (int i =3 ; i<55;i+=divisor){
			this.obstacles[i].setActive(!fill);
		}
		
		this.obstacles[1].setActive(true);
		this.obstacles[2].setActive(true);
		this.coin.setActive(true);
	}
	 
	/**
	 * Sets canExplode on all 55 obstacles to the same value.
	 */
	public void setExplosionsEnabled(boolean value){
		this.explosionsEnabled=value;
		if (this.obstacles.length > 0){
			for (int j =0 ; j<this.obstacles.length;j++){
				this.obstacles[j].canExplode=this.explosionsEnabled;
			}
		}
	}
	
	/**
	 * Only the source is stored; processInput reads its events on each update.
	 */
	public void setInputSource(InputSource inputSource,boolean allowTouch) {
		this.inputSource = inputSource;
	}
}
