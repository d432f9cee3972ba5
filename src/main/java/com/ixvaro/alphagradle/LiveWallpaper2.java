package com.ixvaro.alphagradle;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.quametor.AppSetting;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.soldarex.ColorUtils;
import com.soldarex.FeatureFlags;
import com.soldarex.ParticleSystem;
import com.soldarex.TextureProvider;
import com.soldarex.TransitionShaders;
import com.soldarex.WallpaperGlobals;
import com.soldarex.WallpaperScene;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Main scene of the live wallpaper. <p> Layout: a background actor holding the
 * background mesh position, a glow actor that follows the background and moves
 * against it with the tilt parallax, optional light particles inside the glow
 * actor, a touch trail drawn on top, and an optional ice frame image on top of
 * all actors.
 */
public class LiveWallpaper2 implements ApplicationListener, GestureDetector.GestureListener, WallpaperEventListener {

    Context context;
    SharedPreferences prefs;

    /**
     * Builds the main shader, configured by the preferences.
     */
    public ShaderProgram buildShader(SharedPreferences preferences, boolean internalImage){
        ShaderProgram shaderProgram;
        TransitionShaders builder = new TransitionShaders() ;
        // transitions are only needed when several internal backgrounds rotate
        if (internalImage && bgCount > 1){
            // Transitions are compiled in only for internal images with more than one background.
            // A stored mode matching none of the cases falls back to fade.
            String mode = "fade";
            try{
                mode = preferences.getString("settings_playmode_key", "fade");
            } catch (Exception ignore) {}
            switch (mode){
                case "card": builder.setTransition(TransitionShaders.TransitionType.card); break;
                case "door": builder.setTransition(TransitionShaders.TransitionType.door); break;
                case "fade": builder.setTransition(TransitionShaders.TransitionType.fade); break;
                case "flip": builder.setTransition(TransitionShaders.TransitionType.flip); break;
                case "fold": builder.setTransition(TransitionShaders.TransitionType.fold); break;
                case "grid": builder.setTransition(TransitionShaders.TransitionType.grid); break;
                case "slide": builder.setTransition(TransitionShaders.TransitionType.slide); break;
                case "wind": builder.setTransition(TransitionShaders.TransitionType.wind); break;
                case "wipe": builder.setTransition(TransitionShaders.TransitionType.wipe); break;
                default: builder.setTransition(TransitionShaders.TransitionType.fade); break;
            }
        }
        else
            builder.setTransition(TransitionShaders.TransitionType.normal);

        if (autoColor || invertColor || colorMode!=0)
            builder.addEffect(TransitionShaders.ShaderEffect.color);

        // 10 is neutral. The render loop passes 0.05 * brightness + 0.5, which is 1.0 at 10, 0.7
        // at 4 and 1.3 at 16, so at 10 the effect is left out of the shader.
        if (brightness!=10){
            builder.addEffect(TransitionShaders.ShaderEffect.brightness);
        }
        //build shader
        ShaderProgram.pedantic = false;
        if (internalImage) {
            shaderProgram = new ShaderProgram(builder.vertexShader, builder.buildShader());
        }else
            //external image variant of the fragment shader
            shaderProgram = new ShaderProgram(builder.vertexShader, builder.buildExternalShader());

        return shaderProgram;
    }

    // Variables for the GLES
    float bgWidth;
    float bgHeight;
    float renderX;
    float renderY;
    float originX;
    float originY;
    float scaleX;
    float scaleY;
    float parallaxX;
    float parallaxY;
    float zoomScale = 1;
    float blurSize;
    float screenScale;
    int blurSamples = 4;

    /**
     * Main shader program: a vertex and a fragment shader run on the graphic card.
     */
    ShaderProgram shaderProgram;
    // mesh components
    WallpaperScene scene;
    // separate scene for the touch trail mesh
    WallpaperScene trailScene;
    // mesh the touch trail is rendered on
    Mesh trailMesh;
    // transform matrix for the touch trail points
    Matrix4 particleMatrix = new Matrix4();
    // background mesh
    Mesh sceneMesh;
    //light effect texture for particles
    Texture itemTexture;
	// frame buffer and transition shaders
	Texture gradientTexture;
	Texture iceTexture;
	ShaderProgram transitionShader;
    Matrix4 transitionMatrix;
	FrameBuffer frameBuffer;
	float fadeAlpha = 0.618f, mapX, mapY;
	
	// package name of the wallpaper, checked before anything is loaded
	String packageName;
	
	// shader for the touch trail points
	ShaderProgram particleShader;
	int particlePosAttrib, particleSizeUniform, particleMatUniform, transProjLoc, transTex0Loc, transTex1Loc, transProgressLoc;
	//uniforms for the main shaders program
	int texture0Loc,texture1Loc,mat4Loc,progressLoc,projTransLoc,lightLoc;

	// sound fx
	com.badlogic.gdx.audio.Sound dropSound1;
	com.badlogic.gdx.audio.Sound dropSound2;
	com.badlogic.gdx.audio.Sound panSound;
    final SensorManager sensorManager;
    final Sensor accelerometer;
	// project matrix
	Matrix4 projMatrix = new Matrix4();
	// Stage and Actors
	Stage stage;
	// background actor holds current background position.
        com.badlogic.gdx.scenes.scene2d.Group backgroundActor;
	// foreground actor, offset by the parallax distance from the background.
        com.badlogic.gdx.scenes.scene2d.Group foregroundActor;
	// glow actor holds the particles and moves against the background with the tilt.
        com.badlogic.gdx.scenes.scene2d.Group glowActor;
        Image iceImage;
        ParticleSystem particles;
	
	Random random = new Random();

	float particleRadius = 50;
    public  int defaultBgIndex = 0;
    public  int secondBgIndex = 1;
	
	public int  currentIndex = 0, nextIndex = 0, bgCount = 1;
    public int[] bgIndices = new int[6];

	//settings
	public boolean
			savingEnabled,
            scrollEnabled,
            parallaxEnabled,
            fgEnabled,
            localImageEnabled,
            rippleEnabled,
			rippleDrag,
            invertColor,
            iceFrameEnabled,
            autoColor,
            particleEnabled,
            particleTouch,
            effectEnabled;
    public int
            brightness,
            rippleSize;
    public int
            rippleSound,
            colorMode,
            particlePath,
            particleQuantity;

    public float particleSize;

    public  float particleSpeed;
    //variables for effects
	boolean particleActive = false, parallaxActive = false;
	float rippleTimer = 0;
	float rippleLife = 2;
	long lastFrameTime;
    //active pooled touch effects
	Array<ParticleEffectPool.PooledEffect> activeEffects;
    //pool of touch effects
	ParticleEffectPool effectPool;
    //points of the touch trail
    ArrayDeque<Vector3> touchTrail = new ArrayDeque<>();

    SpriteBatch batch;
	ParticleEffect touchEffect;

    /**
     * The sensor change listener. Stores the tilt and updates the parallax state.
     */
    float[] tiltSmoothed = {0,0,0};
    public static float tiltX = 0, tiltY = 0, tiltZ = 0;
    public static long lastSensorTime = 0;
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                tiltX = event.values[0];
                tiltY = event.values[1];

                updateParallaxState();
            }
        }
    };
    //holds touch point converted to mesh coordinate
	Vector3 touchVector = new Vector3();

    float lastDragX=0, lastDragY=0;

    LiveWallpaper2(Context androidCon) {
		//save android context and package name.
		context = androidCon;
		packageName = context.getPackageName();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // sensor mananger for the system sensor
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // sensor for gravity sensor.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// register for the wallpaper events
		LiveWallpaperService.instance.setEventListener(this);
	}

	/**
	 * Called after the gles context is created.
	 */
	@Override
	public void create() {
        String path = packageName;

		if (path.length() == 16){
            // Sparkler texture
            itemTexture = new Texture(new TextureProvider("item/item.png", context, 0x4c));
            itemTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            //sound effect files.
            dropSound1 = Gdx.audio.newSound(Gdx.files.internal("sound/drop1.ogg"));
            dropSound2 = Gdx.audio.newSound(Gdx.files.internal("sound/drop2.ogg"));
            panSound = Gdx.audio.newSound(Gdx.files.internal("sound/pan.ogg"));

            gradientTexture = new Texture(new TextureProvider("texture/g.png",context, 0x11));

            iceTexture = new Texture(new TextureProvider("texture/ice.png",context, 0x11));

            // touch trail point shader

            ShaderProgram.pedantic = false;
            // Each trail point is drawn as a disc; fragments at 0.5 or more from the point centre
            // are fully transparent. The position is multiplied as a row vector (a_position *
            // matrix), so particleMatrix is kept diagonal, where the order makes no difference.
            particleShader = new ShaderProgram(
                    "precision lowp float;\n"
                            + "attribute vec4 a_position;\n"
                            + "attribute vec2 a_texCoord0;\n"
                            + "varying float v_alpha;\n"
                            + "uniform mat4 u_pointTrans;\n"
                            + "uniform float u_size;\n"
                            + "void main() {\n"
                            + "   v_alpha = a_position.z;\n"
                            + "   gl_PointSize = u_size;\n"
                            + "   gl_Position = a_position * u_pointTrans ;\n"
                            + "}",
                    "precision lowp float;\nvarying float v_alpha;\nvarying vec2 v_texCoords;\n"
                            + "void main() {\n"
                            + "   float dist = distance(gl_PointCoord.xy, vec2(0.5,0.5));\n"
                            + "   if (dist<0.5) gl_FragColor = vec4(0.0,0.0,0.0,v_alpha);\n"
                            + "   else gl_FragColor = vec4(0.0,0.0,0.0,0.0);}");
            particlePosAttrib = particleShader.getAttributeLocation("a_position");
            particleSizeUniform = particleShader.getUniformLocation("u_size");
            particleMatUniform = particleShader.getUniformLocation("u_pointTrans");


            // transition shader

            transitionShader = new ShaderProgram(
                    "precision lowp float;\n"
                            + "attribute vec4 a_position;\n"
                            + "attribute vec2 a_texCoord0;\n"
                            + "varying vec2 v_texCoord;\n"
                            + "uniform mat4 u_projTrans;\n"
                            + "void main(){\n"
                            + "   v_texCoord = a_texCoord0;\n"
                            + "   gl_Position = u_projTrans * a_position;\n"
                            + "}",
                    "precision lowp float;\n"
                            + "varying vec2 v_texCoord;\n"
                            + "uniform sampler2D u_texture0;\n"
                            + "uniform sampler2D u_texture1;\n"
                            + "uniform float u_progress;\n"
                            + "void main() {\n"
                            + "\tvec4 texColor0 = texture2D(u_texture0, v_texCoord);\n"
                            + "\tfloat alpha =1.0 - texture2D(u_texture1, v_texCoord).a;\n"
                            + "\ttexColor0.a =  texColor0.a * alpha - u_progress;\n"
                            + "\tgl_FragColor = texColor0;\n"
                            + "}");
            transitionMatrix = new Matrix4();
            transProjLoc = transitionShader.getUniformLocation("u_projTrans");
            transTex0Loc = transitionShader.getUniformLocation("u_texture0");
            transTex1Loc = transitionShader.getUniformLocation("u_texture1");
            transProgressLoc = transitionShader.getUniformLocation("u_progress");

            int size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // ratio of the short to the long screen side; the frame buffer is square.
            screenScale = (float)Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight())/size;

            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, size, size, false);

            // batch and particle effect pool for the touch effects
            batch = new SpriteBatch();
            touchEffect = new ParticleEffect();

            touchEffect.load(Gdx.files.internal("item/item.p"), Gdx.files.internal("item"));
            effectPool = new ParticleEffectPool(touchEffect, 5, 20);
            activeEffects = new Array<>();

            scene = new WallpaperScene();
            trailScene = new WallpaperScene();
            stage = new Stage();
            backgroundActor = new com.badlogic.gdx.scenes.scene2d.Group();
            foregroundActor = new com.badlogic.gdx.scenes.scene2d.Group();
            glowActor =new com.badlogic.gdx.scenes.scene2d.Group();
            // load settings, shader and actors, then lay them out.

            initScene();
            layoutScene();

            // enable textures and face culling
            Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
            Gdx.gl.glEnable(GL20.GL_CULL_FACE);
            Gdx.gl.glCullFace(GL20.GL_FRONT);
            // listen to gestures.
            Gdx.input.setInputProcessor(new GestureDetector(this));

        }
    }

    @Override
    public void resize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);
        // Releases the scroll lock so a lock left set before the surface change doesn't block the
        // next fling.
        WallpaperGlobals.scrollReady = true;
        // rebuild the scene when the settings changed, otherwise only relayout on a size change
        if (AppSetting.settingsChanged) {
            // initScene resets AppSetting.settingsChanged when it finishes, so the full rebuild
            // runs once per change.
            WallpaperGlobals.setScreenSize(width, height);
            initScene();
            layoutScene();
        }else if (WallpaperGlobals.screenWidth != width || WallpaperGlobals.screenHeight != height){
            WallpaperGlobals.setScreenSize(width, height);
            layoutScene();
        }
    }

    /**
     * Sleeps for the rest of the given frame time, measured from the previous call.
     */
    public void limitFrameRate(long frameMillis) {
        // lastFrameTime is taken after the sleep, so the budget counts from the end of the
        // previous wait. Example: a 33 ms budget with 20 ms elapsed sleeps 13 ms. On the first
        // call lastFrameTime is 0, so no sleep happens.
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        if (frameMillis > elapsed) {
            try {
                Thread.sleep(frameMillis - elapsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public void pause() {
        // The listener is dropped only when lastSensorTime is more than 2000 ms old.
        if (System.currentTimeMillis()-lastSensorTime > 2000){
            try {
                sensorManager.unregisterListener(sensorListener, accelerometer);
            }catch (Exception e){
                //device with no accelerometer
            }
        }
    }

    @Override
    public void resume() {
        if (parallaxEnabled)
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Starting again at 0.618 makes the gradient give way to the trail until drawTouchTrail
        // counts fadeAlpha down to 0.
        fadeAlpha = 0.618f; // give a new touch trail;
	}

    /**
     * Clears the stage, reloads the settings and the shader and rebuilds the actors.
     */
    public void initScene() {
        stage.unfocusAll();
        stage.clear();
        backgroundActor.clear();
        foregroundActor.clear();
        glowActor.clear();
        loadSettings(prefs);
        // holds reference to pixel shader uniform, so I can upadte it later
        texture0Loc = shaderProgram.getUniformLocation("u_texture0");
        texture1Loc = shaderProgram.getUniformLocation("u_texture1");
		mat4Loc = shaderProgram.getUniformLocation("u_mat4");
        lightLoc = shaderProgram.getUniformLocation("u_light");
        progressLoc = shaderProgram.getUniformLocation("u_progress");
        projTransLoc = shaderProgram.getUniformLocation("u_projTrans");

        // zoom in a little so the parallax movement doesn't show the edges
        zoomScale = parallaxEnabled ? 1.15f : 1f;
        // Scales x and y by zoomScale and zeroes z. With 1.15, a background edge at clip ±1 lands
        // at ±1.15, so only the inner ±0.87 is visible and about 0.13 of each half stays off
        // screen as room for the parallax shift.
        float[] arr = {zoomScale, 0, 0, 0, 0, zoomScale, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        projMatrix.set(arr);

        //register sensor listener
        if (parallaxEnabled)
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        // callback for child classes, called after the settings are loaded.
        onSceneReady();

        // init particle system
        if (particleEnabled) {
            particles = new ParticleSystem(itemTexture,glowActor);
            particles.configure(particleQuantity, particleSize);
            WallpaperGlobals.setupParticles(particles, particlePath, WallpaperGlobals.ParticleMode.LIGHT);
            WallpaperGlobals.initParticles(bgWidth, bgHeight, 3f,0.3f,particleSpeed);
        }


        stage.addActor(backgroundActor);
        stage.addActor(glowActor);


        // ice frame layer.
        if (iceFrameEnabled) {
            float size = Math.min(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
            float longSize = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            iceImage = new Image(iceTexture);
            iceImage.setWidth(size);
            iceImage.setHeight(longSize);
            stage.addActor(iceImage);
        }

        // Cleared here so resize(width, height) rebuilds again only after the next settings change.
        AppSetting.settingsChanged = false;
    } // end initScene

    /**
     * Callback, for child class to make changes during initScene().
     */
    public void onSceneReady(){}

    /**
     * Creates the background mesh and places the actors for the current screen size.
     */
    public void layoutScene() {
        backgroundActor.clearActions();

        // change background
        sceneMesh = scene.createMesh(mapX, mapY,rippleEnabled ?  rippleSize : 1);

        onLayout();

        backgroundActor.setSize(bgWidth, bgHeight);
        backgroundActor.setPosition((Gdx.graphics.getWidth() - backgroundActor.getWidth()) / 2, (Gdx.graphics.getHeight() - backgroundActor.getHeight()) / 2);
        foregroundActor.setPosition(backgroundActor.getX()+parallaxX, backgroundActor.getY()+parallaxY);

        if (iceFrameEnabled){
            if(Gdx.graphics.getHeight()>Gdx.graphics.getWidth()){
                iceImage.setPosition(0,0);
                iceImage.setRotation(0);
            }else{
                iceImage.setPosition(0,Gdx.graphics.getHeight());
                iceImage.setRotation(-90);
            }
        }

        scaleX = 1f / backgroundActor.getWidth();
        scaleY = 1f / backgroundActor.getHeight();

        // renderX and renderY are measured from this origin, so they stay 0 while the background
        // actor sits where layoutScene placed it and parallax is off.
        originX = backgroundActor.getX();
        originY = backgroundActor.getY();

        // more blur samples on larger screens
        if (blurSize / WallpaperGlobals.unit > 1.9f) blurSamples = 8;
        else if (blurSize/WallpaperGlobals.unit >1.2f) blurSamples = 6;
        else blurSamples = 4;

        // Example: blurSize of 1.5 units gives 6 samples. The same count goes to
        // WallpaperGlobals.beginScroll on a fling.
        WallpaperGlobals.setBlur(blurSamples, blurSize);

		if (fgEnabled) {
            // squeeze the square trail space to the screen aspect
			if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
                // The square -1..1 trail space is squeezed by screenScale on one axis: x when the
                // width is less than the height, y otherwise.
                float[] arr = {screenScale, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                particleMatrix.set(arr);
			} else {
                float[] arr = {1, 0, 0, 0, 0, screenScale, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                particleMatrix.set(arr);
			}
            // trail point size relative to the long screen side
            particleRadius = (  Gdx.graphics.getWidth()< Gdx.graphics.getHeight()?  Gdx.graphics.getHeight(): Gdx.graphics.getWidth())*0.084f;
            trailMesh = trailScene.createMesh(gradientTexture.getWidth(),gradientTexture.getHeight(),1);
		}

        // configure 2d viewport, needed for scene2d graphic.
        stage.getViewport().setWorldSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),true);
        batch.getProjectionMatrix().setToOrtho2D(0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());

    }

    // callback for child classes during layoutScene().
    public void onLayout() {
    }

    /**
     * Turns the parallax flag on while the device is tilted and off again when it's flat.
     */
    public void updateParallaxState() {
        if (parallaxEnabled) {
            // Only readings above 1 count as tilted. Only x and y are checked.
            if (tiltX > 1 || tiltY > 1) {
                if (!parallaxActive) {
                    FeatureFlags.set(FeatureFlags.FeatureFlag.parallax, true);
                    parallaxActive = true;
                }
            } else if (parallaxActive) {
                parallaxActive = false;
                // Outside saving mode the parallax flag stays on once set. Only saving mode turns
                // it off when the device is flat again.
                if (savingEnabled)
                    FeatureFlags.set(FeatureFlags.FeatureFlag.parallax,false);
            }
        }
    }

    /**
     * Update preferences that can change during runtime.
     */
    public void loadSettings(SharedPreferences prefs) {

        // saving quality.
        try {
            // Each read is wrapped because SharedPreferences throws ClassCastException when the
            // key holds another type. The catch restores the same default as the read.
            savingEnabled = prefs.getBoolean("settings_saving_key", false);
        }catch (Exception e){
            savingEnabled = false;
        }

        // brightness
        try{
            brightness = prefs.getInt("settings_Brightness_key", 10);
        } catch (Exception e){
            brightness = 10;
        }
        // scroll
        try{
            scrollEnabled = prefs.getBoolean("settings_scroll_key", true);
        } catch (Exception e){
            scrollEnabled = true;
        }

        try{
            parallaxEnabled = prefs.getBoolean("settings_parallax_key", true);
        } catch (Exception e){
            parallaxEnabled = true;
        }
        // getStringSet needs api 11; before that the selection is stored as one joined string
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try{
                //selected backgrounds; if none, all are used
                Set<String> selections = prefs.getStringSet("settings_bg_multiselect_key", null);
                if (selections != null && !selections.isEmpty()){
                    // A Set holds no duplicates, so the array has exactly one slot per selected
                    // background.
                    bgIndices = new int[selections.size()];
                    int i = 0;
                    for(Iterator it=selections.iterator(); it.hasNext(); i++ ) {
                        // An entry that isn't a number throws, and the catch falls back to all six
                        // backgrounds.
                        bgIndices[i] = Integer.parseInt(it.next().toString());
                    }
                    Arrays.sort(bgIndices);
                }else{
                    //no selection, enable all backgrounds.
                    bgIndices = new int[6];
                    for (int i=0; i<bgIndices.length;i++){
                        bgIndices[i] =  i;
                    }
                }
            } catch (Exception ignore) {
                bgIndices = new int[6];
                for (int i=0; i<bgIndices.length;i++){
                    bgIndices[i] =  i;
                }
            }

        } else {
            try {
                String[] colorArray = prefs.getString("settings_bg_multiselect_key", "").split(
                        "_Orz3_");
                if(colorArray.length>0) {
                    List<String> cList = Arrays.asList(colorArray);
                    Iterator<String> it = cList.iterator();
                    bgIndices = new int[cList.size()];
                    for (int i = 0; it.hasNext(); i++) {
                        bgIndices[i] = Integer.parseInt(it.next());
                    }
                    Arrays.sort(bgIndices);
                }else{
                    //no selection, enable all backgrounds.
                    bgIndices = new int[6];
                    for (int i=0; i<bgIndices.length;i++){
                        bgIndices[i] =  i;
                    }
                }
            } catch (Exception e) {
                bgIndices = new int[6];
                for (int i=0; i<bgIndices.length;i++){
                    bgIndices[i] =  i;
                }
            }
        }

        // move the default and second background to the front
        for (int i=0; i<bgIndices.length;i++) {
            // check if defulat bg is in list
            if (bgIndices[i] == defaultBgIndex) {
                // Moves the default background to slot 0 and the second one to slot 1, after
                // sorting. Example: [1, 0] becomes [0, 1]. If either index isn't in the selection,
                // the order stays sorted.
                int temp = bgIndices[0];
                bgIndices[0] = bgIndices[i];
                bgIndices[i] = temp;
            }
            // check if second bg is in list
            if (bgIndices[i] == secondBgIndex) {
                // Slot 1 exists only with two or more entries; a lone entry stays in slot 0.
                if (bgIndices.length > 1 ) {
                    int temp  = bgIndices[1];
                    bgIndices[1] = bgIndices[i];
                    bgIndices[i] = temp;
                }
                else {
                    int temp  = bgIndices[0];
                    bgIndices[0] = bgIndices[i];
                    bgIndices[i] = temp;
                }
            }
        }

        currentIndex = 0;
        nextIndex = 1;
        bgCount = bgIndices.length;
        // With one background nextIndex wraps to 0, so current and next are the same.
        if(nextIndex>=bgCount) nextIndex=0;

        // foreground glows
        try{
            fgEnabled = prefs.getBoolean("settings_fg_key", false);
        } catch (Exception e){
            fgEnabled = false;
        }

        // ice frame
        try{
            iceFrameEnabled = prefs.getBoolean("settings_ice_frame_key", false);
        } catch (Exception e){
            iceFrameEnabled = false;
        }

        try{
            localImageEnabled = prefs.getBoolean("settings_localimage_key", false);
            // A local image always counts as a single background and overrides the selection
            // count. This must stay before the autoBG flag and buildShader, which both read
            // bgCount.
            if (localImageEnabled) bgCount=1;
        } catch (Exception e){
            localImageEnabled = false;
        }

        // ripple effect
        try{
            rippleEnabled = prefs.getBoolean("settings_ripple_key", true);
        } catch (Exception e){
            rippleEnabled = true;
        }

        // ripple drag
        try{
			rippleDrag = prefs.getBoolean("settings_ripple_drag", true);
        } catch (Exception e){
            rippleDrag = true;
        }

        // ripple sound
        try{
            // List settings are stored as strings. A value that doesn't parse falls back to the
            // default through the catch.
            rippleSound = Integer.parseInt(prefs.getString("settings_ripple_sound_select", "0"));
        } catch (Exception e){
            rippleSound = 0;
        }

        // ripple size
        try{
            rippleSize = Integer.parseInt(prefs.getString("settings_ripple_size_key", "75"));
        } catch (Exception e){
            rippleSize = 75;
        }

        // invert color
        try{
            invertColor = prefs.getBoolean("settings_invert_color_key", false);
        } catch (Exception e){
            invertColor = false;
        }

        // auto color
        try{
            autoColor = prefs.getBoolean("settings_auto_color_key", false);
        } catch (Exception e){
            autoColor = false;
        }

        // color mode
        try{
            colorMode = Integer.parseInt(prefs.getString("settings_color_select_key", "0"));
        } catch (Exception e){
            colorMode = 0;
        }

        // light effect
        try{
            particleEnabled = prefs.getBoolean("settings_particle_key", false);
        } catch (Exception e){
            particleEnabled = false;
        }

        // particles react to touch
        try{
            particleTouch = prefs.getBoolean("settings_particle_touch_key", true);
        } catch (Exception e){
            particleTouch = true;
        }

        // particle path
        try{
            particlePath = Integer.parseInt(prefs.getString("settings_particle_path_key", "0"));
        } catch (Exception e){
            particlePath = 0;
        }

        // particle quantity
        try{
            particleQuantity = Integer.parseInt(prefs.getString("settings_particle_quantity", "50"));
        } catch (Exception e){
            particleQuantity = 50;
        }
        // particle size
        try{
            particleSize = Float.parseFloat(prefs.getString("settings_particle_size", "1.0"));
        } catch (Exception e){
            particleSize = 1.0f;
        }

        // particle speed
        try{
            particleSpeed = Float.parseFloat(prefs.getString("settings_particle_speed", "5"));
        } catch (Exception e){
            particleSpeed = 5;
        }

        // touch effect
        try{
            effectEnabled = prefs.getBoolean("settings_effect_key", true);
        } catch (Exception e){
            effectEnabled = true;
        }

        // enable the feature flags; most of them stay off in saving mode.
        if (scrollEnabled &&!savingEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.scroll,true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.scroll,false);

        // In saving mode scroll, parallax, ripple and particle start off. Touches and scrolls turn
        // them on only while they run.
        if (parallaxEnabled && !savingEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.parallax, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.parallax, false);

        // background switching is only active with multiple backgrounds
        if (bgCount>1) FeatureFlags.set(FeatureFlags.FeatureFlag.autoBG, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.autoBG, false);

        if (rippleEnabled&&!savingEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.ripple, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.ripple, false);

        if (autoColor) FeatureFlags.set(FeatureFlags.FeatureFlag.autoColor, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.autoColor, false);

        if (particleEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.light, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.light, false);

        if (effectEnabled&&!savingEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.particle, true);
        else FeatureFlags.set(FeatureFlags.FeatureFlag.particle, false);

        // Built last because buildShader reads bgCount, brightness and the color settings set
        // above.
        if (shaderProgram != null) shaderProgram.dispose();
        shaderProgram = buildShader(prefs,true);

    }

    /**
     * Starts a pooled effect at the event position.
     *
     * @param effect The effect pool.
     * @param sprites Active effects.
     * @param eventX Event position X.
     * @param eventY Event postion Y.
     * @param enabled Whether effects are enabled.
     */
    public void spawnParticle(ParticleEffectPool effect,Array<ParticleEffectPool.PooledEffect> sprites, float eventX, float eventY, boolean enabled) {
        if (enabled) {
			if (!particleActive){
                FeatureFlags.set(FeatureFlags.FeatureFlag.particle,true );
				particleActive = true;
			}
            ParticleEffectPool.PooledEffect pooled = effect.obtain();
            pooled.setPosition(eventX, Gdx.graphics.getHeight() - eventY);
            sprites.add(pooled);
        }
    }
    /**
     * Counts down the ripple life and spawns a ripple at a random position every 6 seconds.
     * @param enabled Whether ripples are enabled.
     */
    public void updateRipples(boolean enabled) {
        // rippleLife counts down from 2 and turns the ripple flag off below 0. The random ripple
        // after rippleTimer passes 6 goes through updateTouchPosition with newTouch true, so it
        // refills rippleLife as well.
        if (enabled) {
            rippleLife -= Gdx.graphics.getDeltaTime();
            if (rippleTimer < 6f)
                this.rippleTimer += Gdx.graphics.getDeltaTime();
            else {
                FeatureFlags.set(FeatureFlags.FeatureFlag.ripple,true );
                rippleTimer = 0;
                updateTouchPosition(random.nextFloat() * Gdx.graphics.getWidth(), random.nextFloat() * Gdx.graphics.getHeight(),
                        true);
            }
            if (rippleLife < 0) {
                FeatureFlags.set(FeatureFlags.FeatureFlag.ripple,false );
            }
        }
    }
    /**Draws the active touch effects and frees the finished ones.
     *
     * @param enabled Whether effects are enabled.
     * @param sprites Active effects.
     */
    public void drawParticles(boolean enabled, SpriteBatch batch,Array<ParticleEffectPool.PooledEffect> sprites) {
        if (enabled){
            // When the last active effect is removed, the particle flag turns off again.
            if (sprites.size != 0) {
            batch.begin();
            for (int i = 0; i < sprites.size; i++) {
                ParticleEffectPool.PooledEffect sprite = sprites.get(i);
                sprite.draw(batch, Gdx.graphics.getDeltaTime());
                if (sprite.isComplete()) {
                    sprites.removeIndex(i--);
                    sprite.free();
                }
            }
            if (sprites.size == 0) {
                FeatureFlags.set(FeatureFlags.FeatureFlag.particle, false);
                particleActive = false;
            }
            batch.end();
            }
        }

    }

	float touchX;
	float touchY;

    public void updateTouchPosition(float screenX,float screenY, boolean newTouch){
    // move the ripple center only after a minimal distance, or on a new touch.
        if (Math.abs(screenX-touchX)>WallpaperGlobals.unit*0.023f || Math.abs(screenY-touchY)>WallpaperGlobals.unit*0.023f || newTouch){
            rippleLife = 2;
            // undo the zoom around the screen center to get the point on the background.
            float nudgeX = screenX / Gdx.graphics.getWidth();
            float nudgeY = screenY / Gdx.graphics.getHeight();
            // Reverses the projMatrix zoom around the screen centre so the ripple lands under the
            // finger. Example: Gdx.graphics.getWidth() 1080, zoomScale 1.15, x 972 gives 0.9, then (0.4 /
            // 1.15 + 0.5) * 1080 ≈ 915.7.
            nudgeX = ((nudgeX-0.5f)/zoomScale+0.5f)*Gdx.graphics.getWidth();
            nudgeY = ((nudgeY-0.5f)/zoomScale+0.5f)*Gdx.graphics.getHeight();
            // The ripple position is in rippleSize per WallpaperGlobals.unit, the same rippleSize
            // that layoutScene passes to scene.createMesh, so the two must change together.
            touchVector.set(nudgeX * rippleSize / WallpaperGlobals.unit, nudgeY * rippleSize / WallpaperGlobals.unit, 0);
            scene.setPosition(touchVector);
            touchX = screenX;
            touchY = screenY;
        }
    }

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// ripple
		if (rippleEnabled)
			FeatureFlags.set(FeatureFlags.FeatureFlag.ripple,true );
		WallpaperGlobals.touchX=x;

		if (scrollEnabled)
			FeatureFlags.set(FeatureFlags.FeatureFlag.scroll,true );
			
		// move particles near the touch towards it
		if (particleEnabled && particleTouch){
			// particles exists only when particleEnabled was set at initScene, which this check
			// relies on.
			for (Image particle : particles.actors) {
			  WallpaperGlobals.updateParticleTarget(0.2f, x - glowActor.getX(), Gdx.graphics.getHeight()-y-glowActor.getY(),particle.getX()+particle.getWidth()/2, particle.getY()+particle.getHeight()/2);
				if (WallpaperGlobals.particleHit){
					 particle.addAction(Actions.moveTo(WallpaperGlobals.particleTargetX-particle.getWidth()/2, WallpaperGlobals.particleTargetY-particle.getHeight()/2, 4*particleSpeed*Gdx.graphics.getDeltaTime()));
				}
			}
		}
        // Stored before the call with newTouch true, which moves the ripple regardless of
        // distance.
        touchX = x;
        touchY = y;

        if (rippleEnabled) {
            updateTouchPosition(x, y, true);
            switch (rippleSound) {
                case 1:
                    dropSound1.play();
                    break;
                case 2:
                    dropSound2.play();
                    break;
                case 3:
                    panSound.play();
                    break;
                default:
                    break;
            }
        }
        if (fgEnabled) {
            // Maps to -1..1. Example: x 270 with a width of 1080 gives -0.5. y isn't flipped, so 0
            // gives -1.
            float nudgeX = 2 * x / Gdx.graphics.getWidth() - 1;
            float nudgeY = 2 * y / Gdx.graphics.getHeight() - 1;
            touchTrail.addLast(new Vector3(nudgeX, nudgeY, 1));
        }
		return false;
	}

	@Override
	public boolean tap(float x, float y, int pointer, int button) {
		return false;
	}


	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (scrollEnabled) {
			if (WallpaperGlobals.canScroll && WallpaperGlobals.scrollReady) {
				WallpaperGlobals.beginScroll(velocityX, blurSamples);
				if (WallpaperGlobals.scrolling) {
					// only one scroll at a time; released when the move has finished.
					WallpaperGlobals.scrollReady = false;
					backgroundActor.addAction(
                            Actions.sequence(
                                    Actions.moveTo(backgroundActor.getX()+WallpaperGlobals.scrollDistance,
									 		backgroundActor.getY(), Gdx.graphics.getDeltaTime() * 30f, Interpolation.pow2Out),
							 				Actions.run(new Runnable() {
														@Override
														public void run() {
                                                                WallpaperGlobals.scrollReady = true;
                                                                // In saving mode scroll is on only while this move
                                                                // runs.
                                                                if (savingEnabled) FeatureFlags.set(FeatureFlags.FeatureFlag.scroll,false);
                                            }
									})));
				}
			}
		}
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
			 spawnParticle(effectPool,activeEffects,x, y, effectEnabled);

			if (rippleEnabled && rippleDrag) {
				updateTouchPosition(x,y,false);
			}
			// draw trail

            if (fgEnabled) {
                // add a trail point only after a minimal distance.
                if ((Math.abs(x - lastDragX) > particleRadius*0.25f
                        || Math.abs(y - lastDragY) > particleRadius*0.25f)) {
                    // screen coordinates to the -1..1 range.
                    float nudgeX = 2 * x / Gdx.graphics.getWidth() - 1;
                    float nudgeY = 2 * y / Gdx.graphics.getHeight() - 1;
                    touchTrail.addLast(new Vector3(nudgeX, nudgeY, 1));
                    // lastDrag changes only when a point is added, so the distance is measured
                    // from the last stored point. With particleRadius 196.6, a new point needs a
                    // move over about 49.
                    lastDragX = x;
                    lastDragY = y;
                }
            }


		return false;
	}

	@Override
	public boolean zoom(float x, float y) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
			Vector2 pointer2) {
		return false;
	}

	@Override
	public void render() {

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        limitFrameRate(FeatureFlags.frameDelay);

        updateParallax(parallaxEnabled);

        updateRipples(rippleEnabled);

        // Runs after updateParallax and updateRipples so this frame's renderX, renderY and ripple
        // position are used.
        scene.updateMesh(sceneMesh, rippleEnabled, renderX, renderY);

        shaderProgram.bind();

        //set the projection matrix for the new rendering
        shaderProgram.setUniformMatrix(projTransLoc, projMatrix);

		onPrepareFrame();

		// These conditions must match the ones in buildShader. The color and light uniforms exist
		// only in a shader built with those effects.
		if (autoColor || invertColor || colorMode != 0)
			shaderProgram.setUniformMatrix(mat4Loc,ColorUtils.buildColorMatrix(colorMode,invertColor,autoColor));

		if (brightness !=10)
			shaderProgram.setUniformf(lightLoc,0.05f*brightness+0.5f);


        sceneMesh.render(shaderProgram, GL20.GL_TRIANGLES);

        shaderProgram.end();
		//render particles
        WallpaperGlobals.renderParticles(particleEnabled, particles, bgWidth,bgHeight,zoomScale, particlePath);


        //update and draw the stage
        stage.act(Gdx.graphics.getDeltaTime());
        // Drawn after the background mesh, with the touch effects and then the trail after it, so
        // each lands on top of the one before.
        stage.draw();
        drawParticles(effectEnabled,batch,activeEffects);

        if (fgEnabled) {
            drawTouchTrail();
        }
    }


    public void updateParallax(boolean parallaxEnabled) {
        // smooth the tilt and offset the mesh and the glow actor by it.
        if (parallaxEnabled) {
            float[] arr = {tiltX, tiltY, tiltZ};
            int i = 0;
            for (float tilt : arr) {
                // Keeps 0.1 of the new reading and 0.9 of the old one. Example: a jump from 0 to
                // 10 gives 1, 1.9, 2.71 and so on, about 6.5 after ten frames.
                tiltSmoothed[i] = tilt * 0.1f + 0.9f * tiltSmoothed[i];
                i++;
            }

            // Portrait takes x from the first tilt axis and landscape from the second. 10 - |tilt|
            // is near zero when that axis carries gravity (about 9.8 with the device upright) and
            // reaches 10 when the device lies flat, so the vertical offset grows as the device is
            // laid down. The glow actor gets the same offsets with the opposite sign.
            if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
                renderX = (backgroundActor.getX() - originX + tiltSmoothed[0] * parallaxX * 0.1f) * scaleX;
                renderY = (backgroundActor.getY() - originY + originY + (backgroundActor.getHeight() - Gdx.graphics.getHeight()) / 2 + (10f - Math.abs(tiltSmoothed[1]))* parallaxY * 0.1f) * scaleY;
                glowActor.setPosition(backgroundActor.getX()-tiltSmoothed[0] * 0.1f * parallaxX,backgroundActor.getY()-(10f - Math.abs(tiltSmoothed[1])) * 0.1f * parallaxY);
            } else {
                renderX = (backgroundActor.getX() - originX + tiltSmoothed[1] * parallaxX * 0.1f) * scaleX;
                renderY = (backgroundActor.getY() - originY + originY + (backgroundActor.getHeight() - Gdx.graphics.getHeight()) / 4 + (10f - Math.abs(tiltSmoothed[0]))* parallaxY * 0.1f) * scaleY;
                glowActor.setPosition(backgroundActor.getX()-tiltSmoothed[1] * 0.1f * parallaxX,backgroundActor.getY()-(10f - Math.abs(tiltSmoothed[0])) * 0.1f * parallaxY);
            }
        } else {
            renderX = (backgroundActor.getX() - originX) * scaleX;
            renderY = (backgroundActor.getY() - originY)* scaleY;
            glowActor.setPosition(backgroundActor.getX(),backgroundActor.getY());
        }
    }
	
	/**
	 * Draws the trail points into the frame buffer, then blends it over the
	 * gradient texture with the transition shader.
	 */
	public void drawTouchTrail() {
				// fadeAlpha falls by a sixth of the per-frame step and goes to u_progress clamped
				// at 0. Since u_progress is subtracted from the gradient alpha, the gradient shows
				// more as fadeAlpha falls, in full once the summed steps pass 0.618 * 6 = 3.708.
				fadeAlpha = (fadeAlpha - Gdx.graphics.getDeltaTime() / 6f);

				// Blending serves both passes: the point alpha into the frame buffer and the cut
				// gradient onto the screen.
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

				frameBuffer.begin();
				particleShader.bind();

				// Three floats per point: x and y in -1..1, and z as alpha.
				int numVectors = touchTrail.size();

				// trail points fade out by their z value
				FloatBuffer positions = BufferUtils.newFloatBuffer(numVectors * 3);
				for (Vector3 position : touchTrail) {
					// z becomes v_alpha in the point shader, so z is each point's opacity. Points
					// enter at 1 and are removed once z reaches 0.
					positions.put(new float[]{position.x,position.y,position.z});
					position.add(0,0,-0.001f);

					if (position.z <= 0) {
						touchTrail.removeFirst();
					}
				}

				// put advanced the buffer position, and GL reads from the current position, so it
				// is rewound to the first point.
				positions.position(0);

				particleShader.setUniformf(particleSizeUniform, particleRadius);
				particleShader.setUniformMatrix(particleMatUniform, particleMatrix);
				Gdx.gl.glEnableVertexAttribArray(particlePosAttrib);
				Gdx.gl.glVertexAttribPointer(particlePosAttrib, 3, GL20.GL_FLOAT, false, 0, positions);
				Gdx.gl.glDrawArrays(GL20.GL_POINTS, 0, numVectors);
				Gdx.gl.glDisableVertexAttribArray(particlePosAttrib);

				particleShader.end();
				frameBuffer.end();

				// frame buffer texture on unit 1, gradient texture on unit 0.
				transitionShader.bind();

				// Unit 1 holds the drawn trail as a mask. The gradient alpha is multiplied by 1
				// minus the trail alpha, so the gradient is cut away where points were drawn.
				frameBuffer.getColorBufferTexture().bind(1);
				gradientTexture.bind(0);

				transitionShader.setUniformMatrix(transProjLoc, transitionMatrix);
				transitionShader.setUniformi(transTex0Loc, 0);
				transitionShader.setUniformi(transTex1Loc, 1);
				transitionShader.setUniformf(transProgressLoc, fadeAlpha > 0 ? fadeAlpha : 0);
				trailMesh.render(transitionShader, GL20.GL_TRIANGLES);
				transitionShader.end();
	}
	
    // callback for child classes, called while the main shader is bound.
    public void onPrepareFrame() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public void onPause() {
        // libGDX never calls pause() for a live wallpaper: the engine's pause drops the sensor here.
        pause();
    }

    @Override
    public void onResume() {
    }


} // end class definition
