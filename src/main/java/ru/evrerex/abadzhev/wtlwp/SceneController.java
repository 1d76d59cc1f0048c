/*
 * Draws a weather scene on the engine's surface: current conditions and a three-day forecast as
 * texts and icons, plus particle effects (rain, snow, clouds, mist, stars, sun, lightning, hail)
 * chosen from the current weather id. Calls must come in order: onCreateEngineOptions sizes the
 * camera from the display, onCreateResources loads fonts and four texture atlases, onCreateScene
 * builds placeholder texts and sprites, and onPopulateScene links them into one tree. Afterwards
 * updateScene fills the texts from wallpaper.weather and wallpaper.forecast on the update thread,
 * then loadSprites swaps the icons and calls resizeScene. resizeScene recomputes every position
 * and scale from cameraWidth and cameraHeight and rebuilds the effects inside animationEntity.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedSpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.OffCameraExpireParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

/**
 * Holds every entity, font and texture region of the scene, plus the camera. Constructing it
 * stores only the activity; nothing is usable until the lifecycle methods below have run in order.
 */
class SceneController {

    //ENGINE VARIABLES
    private int cameraWidth;
    /**
     * Together with cameraWidth, this holds the surface size in pixels. onCreateEngineOptions sets
     * it first and onSurfaceChanged replaces it. Every position, emitter and scale in this class
     * is derived from these two values, so they must be current before resizeScene or any make*
     * method runs.
     */
    private int cameraHeight;
    /**
     * Created in onCreateEngineOptions and resized in onSurfaceChanged. Particle systems pass it
     * to OffCameraExpireParticleModifier so that particles leaving the view are removed.
     */
    private Camera mCamera;
    private ScreenOrientation mScreenOrientation;
    /**
     * Source of the engine, resources, assets, the weather and forecast data, and the settings
     * flags (drops, effects, color, formats, unit letters) read throughout the class.
     */
    private WallpaperActivity wallpaper;

    //SCENE VARIABLES
    private float xOffset;
    /**
     * xOffset is set to a tenth of the camera width in onCreateScene. resizeScene uses 0.3 of it
     * as the horizontal gap between the temperature and the texts beside it.
     */
    private float yOffset;
    /**
     * Row 0 is filled from d_* images and row 1 from n_* images in onCreateResources. loadSprites
     * picks the row from getDayOrNight and the column from getWeatherCond. Column 10 is the
     * placeholder icon used before data arrives.
     */
    private ITextureRegion[][]texture=new ITextureRegion[2][13];
    //needed texture: 0 -clear
    //                1 -clouds
    //                2 -fog
    //                3 -heavy clouds
    //                4 -heavy rain
    //                5 -rain with snow
    //                6 -rain
    //                7 -snow
    //                8 -thunder
    //                9 -ice
    //                10 -nothing
    //                11 -tornado
    //                12 -wind


    //SPRITES

    private Sprite todaySprite;
    /**
     * Created with texture[0][6] in onCreateScene and removed by loadSprites once weather data has
     * loaded.
     */
    private Sprite loadingSprite;
    /**
     * One icon per forecast day. Each is a child of the matching forecastText, so its coordinates
     * are local to that text.
     */
    private Sprite[] forecastSprite= new Sprite[3];

    //TEXTS
    private Text tempText;
    /**
     * Size-100 stroke font used only by tempText. onCreateScene prepares its glyphs ahead of time.
     */
    private StrokeFont tempFuturisStrokeFont;

    /**
     * cityText, windText, humidityText, weatherText, pressureText and minMaxTempText all become
     * children of tempText in onPopulateScene, so resizeScene places them relative to tempText's
     * size.
     */
    private Text cityText;
    private Text windText;
    private Text humidityText;
    private Text weatherText;
    private StrokeFont weatherFuturisStrokeFont;
    private Text pressureText;
    private Text minMaxTempText;
    private Text loadingText;

    /**
     * Index i shows wallpaper.forecast[i + 1]. forecast[0] feeds only minMaxTempText.
     */
    private Text[]forecastText =new Text[3];
    /**
     * dateText[i] is a child of forecastText[i] and shows that day's date in wallpaper.dateFormat.
     */
    private Text[]dateText=new Text[3];

    private Font forecastFuturisFont;
    private Font humidityFuturisFont;

    /**
     * Parent of tempText. Scaling this entity in resizeScene scales the whole current-weather
     * block together.
     */
    private Entity weatherTextEntity;
    /**
     * Container for every particle system. It is cleared and refilled on each resizeScene, and
     * getEffects re-attaches it as the scene's last child.
     */
    Entity animationEntity;
    Scene mScene;

    /**
     * One region per drop image, used by the optional raindrop overlay in makeRain.
     */
    private TextureRegion[]mRaindropTexture= new TextureRegion[8];
    /**
     * Each cloud array holds four variants. makeClouds, makeBrokenClouds and makeMist read indices
     * 0 to 3, one particle system per variant.
     */
    private TextureRegion[]mWhiteCloudTexture=new TextureRegion[4];
    private TextureRegion[]mCloudTexture =new TextureRegion[4];
    private TextureRegion[]mDarkCloudTexture =new TextureRegion[4];
    private TextureRegion[]mLightingTexture =new TextureRegion[2];
    /**
     * Seven star variants, one particle system each in makeStars.
     */
    private TextureRegion[] mStarTexture=new TextureRegion[7];

    private  TextureRegion mRainTexture;
    private  TextureRegion mSnowTexture;
    private  TextureRegion mHailTexture;
    private TextureRegion mSunFlareTexture;
    /**
     * Created fresh in onCreateScene and used by texts, icons, clouds, mist, stars, sun and
     * lightning. Rain, snow and hail systems use the engine's own manager instead.
     */
    private VertexBufferObjectManager vbom;

    /**
     * Keeps only the activity. Camera, fonts and textures are created later by the lifecycle
     * methods.
     */
    SceneController(WallpaperActivity context){
        this.wallpaper = context;
    }



    //METHODS OF PARTICLE SYSTEMS
    private void getEffects(int id){
        // Turns a weather id into a set of particle systems added to animationEntity; ids without
        // a case add nothing. For example, 202 adds lightning, then rain at 70 particles with
        // power 1, then dark clouds at 8 per texture. The caller clears animationEntity
        // beforehand, so effects from an earlier id do not remain.
        switch (id){
            // Thunderstorm ids add lightning plus rain. Ids 230 to 232 use power 2, which halves
            // the drop scale (see makeRain), while 200 to 202 use power 1.
            case 200:makeLighting();makeRain(50,1f,mDarkCloudTexture,5);break;
            case 201:makeLighting();makeRain(60,1f,mDarkCloudTexture,7);break;
            case 202:makeLighting();makeRain(70,1f,mDarkCloudTexture,8);break;
            // Thunder ids without rain get a dark cloud deck and lightning only.
            case 210:
            case 211:
            case 212:
            case 221:
                makeClouds(mDarkCloudTexture,7);
                makeLighting();
                break;
            case 230:makeLighting();makeRain(50,2f,mDarkCloudTexture,5);break;
            case 231:makeLighting();makeRain(70,2f,mDarkCloudTexture,7);break;
            case 232:makeLighting();makeRain(90,2f,mDarkCloudTexture,8);break;
            // Light variants (300, 310, 500, 501, 600, 601) use white clouds; heavier ones switch
            // to dark clouds and more particles.
            case 300:makeRain(50,1.5f,mWhiteCloudTexture,5);break;
            case 301:makeRain(70,1.5f,mDarkCloudTexture,7);break;
            case 302:makeRain(90,1.5f,mDarkCloudTexture,8);break;
            case 310:makeRain(50,1.5f,mWhiteCloudTexture,5);break;
            case 311:makeRain(70,1.5f,mDarkCloudTexture,7);break;
            case 312:makeRain(90,1.5f,mDarkCloudTexture,8);break;
            case 313:makeRain(110,1.5f,mDarkCloudTexture,8);break;
            case 314:makeRain(120,1.5f,mDarkCloudTexture,8);break;
            case 321:makeRain(120,1.5f,mDarkCloudTexture,9);break;
            case 500:makeRain(50,1f,mWhiteCloudTexture,5);break;
            case 501:makeRain(60,1f,mWhiteCloudTexture,7);break;
            case 502:
            case 520:makeRain(70,1f,mDarkCloudTexture,7);break;
            case 503:
            case 521:makeRain(120,1f,mDarkCloudTexture,8);break;
            case 504:
            case 522:
            case 531:makeRain(150,1f,mDarkCloudTexture,9);break;
            case 511:
            case 611:
            // Mixed ids stack two effects, rain then snow. Each call also adds its own cloud
            // layer, so these ids get clouds twice: 4 per texture from rain and 3 per texture from
            // snow.
            case 615:makeRain(50,1f,mDarkCloudTexture,4);makeSnow(30,mDarkCloudTexture,3);break;
            case 600:makeSnow(30,mWhiteCloudTexture,5);break;
            case 601:makeSnow(60,mWhiteCloudTexture,7);break;
            case 602:
            case 620:makeSnow(80,mDarkCloudTexture,8);break;
            case 612:
            case 616:makeRain(80,1f,mDarkCloudTexture,4);makeSnow(40,mDarkCloudTexture,3);break;
            case 621:makeSnow(100,mDarkCloudTexture,9);break;
            case 622:makeSnow(110,mDarkCloudTexture,9);break;
            case 701:
            case 711:
            case 721:
            case 731:
            case 741:makeMist();break;
            case 800:
            // Ids 800 and 904 pick the sun by day and stars by night from getDayOrNight. The break
            // inside each branch ends the switch for both cases.
            case 904:if (getDayOrNight() == 0){
                makeSun();
                break;
            }
                else {
                makeStars();
                break;
            }
            // 801 and 802 use the sparser broken-cloud layout with 2 or 3 particles per texture.
            // 803 and 804 use full cloud decks.
            case 801:makeBrokenClouds(mCloudTexture,2);break;
            case 802:makeBrokenClouds(mCloudTexture,3);break;
            case 803:makeClouds(mWhiteCloudTexture,5);break;
            case 804:makeClouds(mDarkCloudTexture,5);break;
            case 906:makeHail();break;
        }
        // Detaching first keeps animationEntity from being attached twice. Re-attaching it makes
        // it the scene's last child, so effects draw over the texts and icons.
        try{mScene.detachChild(animationEntity);}catch (NullPointerException e){e.printStackTrace();}
        mScene.attachChild(animationEntity);
    }


    /**
     * Emits rain from a band centred at (w/2, 0.8h), w wide and 0.2h tall, so spawn y runs from
     * 0.7h to 0.9h. The rate is 0.4 to 0.6 times particles per second, capped at 2 times particles
     * alive. For particles = 50 that is 20 to 30 per second with at most 100.
     */
    private void makeRain(int particles,float power,TextureRegion[] region,int cloudParticles) {
        BatchedSpriteParticleSystem rainParticleSystem = new BatchedSpriteParticleSystem(
                new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.8f, cameraWidth, cameraHeight * 0.2f),
                particles * 0.4f, particles * 0.6f, particles * 2, mRainTexture, wallpaper.getEngine().getVertexBufferObjectManager());
        // Removing drops that leave the camera frees slots under the cap; without it, emission
        // would stop once the cap is reached.
        rainParticleSystem.addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
        // Every drop starts at 400 units per second along negative y with no horizontal speed.
        rainParticleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, -400));
        // Scale grows with the screen and shrinks with power. With w + h = 3000, power 1 gives 0.1
        // to 0.3, and power 2 gives 0.05 to 0.15.
        rainParticleSystem.addParticleInitializer(
                new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / (30000f * power), (cameraWidth + cameraHeight) / (10000f * power)));
        animationEntity.attachChild(rainParticleSystem);
        // Rain always brings its own cloud layer. region and cloudParticles go straight to
        // makeClouds.
        makeClouds(region,cloudParticles);
        // With wallpaper.drops set, eight extra systems (one per drop image) spawn anywhere on
        // screen at one per second, with one alive each. Scale is (w + h)/1700 to (w + h)/2300,
        // about 1.76 to 1.30 for w + h = 3000. Acceleration is zero on x and -10 to -15 on y.
        if(wallpaper.drops){
            BatchedSpriteParticleSystem[]raindropSystem = new BatchedSpriteParticleSystem[8];
            for(int i=0;i<8;i++){
                raindropSystem[i] = new BatchedSpriteParticleSystem(
                        new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.5f, cameraWidth, cameraHeight),
                                1f, 1f, 1, mRaindropTexture[i], wallpaper.getEngine().getVertexBufferObjectManager());
                raindropSystem[i].addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
                raindropSystem[i].addParticleInitializer(
                        new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1700f, (cameraWidth + cameraHeight) / 2300f));
                raindropSystem[i].addParticleInitializer(
                        new AccelerationParticleInitializer<Sprite>(0, 0, -10, -15));
                animationEntity.attachChild(raindropSystem[i]);
            }
        }

    }
    /**
     * Snow uses the same top band as rain but emits more slowly and keeps more alive: 0.2 to 0.3
     * times particles per second, capped at 3 times. For 30 that is 6 to 9 per second with at most
     * 90. Flakes fall at 80 units per second, and scale (w + h)/14000 to (w + h)/7000 gives about
     * 0.21 to 0.43 for w + h = 3000.
     */
    private void makeSnow(int particles,TextureRegion[]region,int cloudParticles) {
        BatchedSpriteParticleSystem snowParticleSystem = new BatchedSpriteParticleSystem(
                new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.8f, cameraWidth, cameraHeight * 0.2f),
                particles * 0.2f, particles * 0.3f, particles * 3, mSnowTexture, wallpaper.getEngine().getVertexBufferObjectManager());
        snowParticleSystem.addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
        snowParticleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, -80));
        snowParticleSystem.addParticleInitializer(
                new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 14000f, (cameraWidth + cameraHeight) / 7000f));
        animationEntity.attachChild(snowParticleSystem);
        makeClouds(region,cloudParticles);
    }
    /**
     * Adds two systems per cloud texture. The main one covers the band centred at (w/2, 0.9h),
     * 1.1w by 0.2h. The second one is a narrow strip centred at -0.1w, left of the view. Both
     * drift at 5 units per second along x, fade in to alpha 0.5 over two seconds, and start at a
     * random angle between -45 and 45 degrees.
     */
    private void makeClouds(TextureRegion[]region,int particles) {
        BatchedSpriteParticleSystem[]cloud = new BatchedSpriteParticleSystem[4];
        BatchedSpriteParticleSystem[]cloudSecond = new BatchedSpriteParticleSystem[4];
        for(int i = 0; i < 4; i++){
            // The rate is a fraction of particles: for particles = 5, 0.0125 to 0.05 per second,
            // and the cap is (int)(5 × 1.5) = 7.
            cloudSecond[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(
                    -cameraWidth * 0.1f, cameraHeight * 0.9f, cameraWidth * 0.1f, cameraHeight * 0.2f),
                    particles * 0.0025f, particles * 0.01f, (int) (particles * 1.5f),
                    region[i], vbom);
            cloudSecond[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1150f, (cameraWidth + cameraHeight) / 850f));
            cloudSecond[i].addParticleInitializer(new VelocityParticleInitializer<Sprite>(5, 0));
            cloudSecond[i].addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
            cloudSecond[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.5f));
            cloudSecond[i].addParticleInitializer(new RotationParticleInitializer<Sprite>(-45, 45));

            // The main layer emits exactly particles per second up to a cap of particles. With 7
            // dark clouds per texture, the four textures reach 28 clouds.
            cloud[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(
                    cameraWidth * 0.5f, cameraHeight * 0.9f, cameraWidth * 1.1f, cameraHeight * 0.2f),
                    particles, particles, particles,
                    region[i], vbom);
            cloud[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1150f, (cameraWidth + cameraHeight) / 850f));
            cloud[i].addParticleInitializer(new VelocityParticleInitializer<Sprite>(5, 0));
            cloud[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.5f));
            cloud[i].addParticleInitializer(new RotationParticleInitializer<Sprite>(-45, 45));

            animationEntity.attachChild(cloud[i]);
            animationEntity.attachChild(cloudSecond[i]);
        }
    }
    /**
     * Same construction as makeClouds, but the band is centred at 0.8h and 0.3h tall (0.65h to
     * 0.95h). The main emitter is centred at 0.4w and is 1.2w wide, and clouds fade in to 0.7
     * alpha instead of 0.5.
     */
    private void makeBrokenClouds(TextureRegion[]region,int particles) {
        BatchedSpriteParticleSystem[]cloud = new BatchedSpriteParticleSystem[4];
        BatchedSpriteParticleSystem[]cloudSecond = new BatchedSpriteParticleSystem[4];
        for(int i = 0; i < 4; i++){
            // The off-screen strip has the same x range as in makeClouds but uses the taller band.
            // For particles = 3 its cap is (int)4.5 = 4.
            cloudSecond[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(
                    -cameraWidth * 0.1f, cameraHeight * 0.8f, cameraWidth * 0.1f, cameraHeight * 0.3f),
                    particles * 0.0025f, particles * 0.01f, (int) (particles * 1.5f),
                    region[i], vbom);
            cloudSecond[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1150f, (cameraWidth + cameraHeight) / 850f));
            cloudSecond[i].addParticleInitializer(new VelocityParticleInitializer<Sprite>(5, 0));
            cloudSecond[i].addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
            cloudSecond[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.7f));
            cloudSecond[i].addParticleInitializer(new RotationParticleInitializer<Sprite>(-45, 45));

            // The main cap is (int)(particles × 1.2); for 3 that truncates to 3, and for 2 it is
            // (int)2.4 = 2.
            cloud[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(cameraWidth * 0.4f, cameraHeight * 0.8f, cameraWidth * 1.2f, cameraHeight * 0.3f),
                    particles, particles, (int) (particles * 1.2f),
                    region[i], vbom);
            cloud[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1150f, (cameraWidth + cameraHeight) / 850f));
            cloud[i].addParticleInitializer(new VelocityParticleInitializer<Sprite>(5,0));
            cloud[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.7f));
            cloud[i].addParticleInitializer(new RotationParticleInitializer<Sprite>(-45, 45));

            animationEntity.attachChild(cloud[i]);
            animationEntity.attachChild(cloudSecond[i]);
        }
    }
    /**
     * Four white-cloud systems spread over the whole screen, 15 per second with 15 alive each,
     * faded in to 0.3 alpha. They have no velocity or expiry, so the clouds stay where they
     * appear.
     */
    private void makeMist(){
        BatchedSpriteParticleSystem[]mist=new BatchedSpriteParticleSystem[4];
        for(int i=0;i<4;i++) {
            mist[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.5f, cameraWidth, cameraHeight),
                    15, 15, 15,
                    mWhiteCloudTexture[i], vbom);
            mist[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1000f, (cameraWidth + cameraHeight) / 1200f));
            mist[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.3f));
            animationEntity.attachChild(mist[i]);
        }
    }
    /**
     * One system per star image in the band from 0.775h to 0.925h. Each emits 3 per second with 3
     * alive and fades from 0 to full alpha over two seconds.
     */
    private void makeStars() {
        BatchedSpriteParticleSystem[] star = new BatchedSpriteParticleSystem[7];
        for (int index = 0; index < 7; index++) {
            star[index] = new BatchedSpriteParticleSystem(
                    new RectangleParticleEmitter(
                            cameraWidth * 0.5f,
                            cameraHeight * 0.85f,
                            cameraWidth,
                            cameraHeight * 0.15f),
                    3f,
                    3f,
                    3,
                    mStarTexture[index],
                    vbom);
            star[index].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0f, 1f));
            star[index].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>(
                            (cameraWidth + cameraHeight) / 1500f,
                            (cameraWidth + cameraHeight) / 2000f));

            animationEntity.attachChild(star[index]);
        }
        // Sorts the scene's children by z-index, so todaySprite (z-index -3, set in loadSprites)
        // moves ahead of entities at the default index. makeStars is the only effect that sorts.
        mScene.sortChildren();
    }
    /**
     * Spawns at todaySprite's current position, so todaySprite must exist and already be placed;
     * resizeScene moves it before calling getEffects. At 0.5 per second with two alive, each flare
     * lives five seconds: it fades in to 0.5 by second 2 and back to 0 from second 4 to 5.
     */
    private void makeSun(){
        BatchedSpriteParticleSystem sun = new BatchedSpriteParticleSystem(
                new PointParticleEmitter(todaySprite.getX(), todaySprite.getY()),
                0.5f,
                0.5f,
                2,
                mSunFlareTexture,
                vbom);
        sun.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0, 0.5f));
        sun.addParticleModifier(new AlphaParticleModifier<Sprite>(4, 5, 0.5f, 0f));
        // A large scale, (w + h)/500 to (w + h)/600, which is 6 to 5 for w + h = 3000.
        sun.addParticleInitializer(new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 500f, (cameraWidth + cameraHeight) / 600f));
        sun.addParticleInitializer(new ExpireParticleInitializer<Sprite>(5));
        // Rotation runs over 12 seconds, but particles expire at 5, so a flare turns at most 45 ×
        // 5 / 12 = 18.75 degrees.
        sun.addParticleModifier(new RotationParticleModifier<Sprite>(0 , 12, 0 , 45));
        animationEntity.attachChild(sun);
    }
    /**
     * Two systems, one per lightning image, emitted along a zero-height line across the screen at
     * h/2. Each flashes at full alpha, fades out in two seconds, and stays invisible until it
     * expires after 3 to 6 seconds. The cap of one means the next bolt waits for that expiry.
     */
    private void makeLighting() {
        BatchedSpriteParticleSystem[] lighting = new BatchedSpriteParticleSystem[2];
        for(int i=0;i<2;i++){
            lighting[i] = new BatchedSpriteParticleSystem(new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.5f, cameraWidth, 0),
                    1f,
                    1f,
                    1,
                    mLightingTexture[i],
                    vbom);
            lighting[i].addParticleInitializer(
                    new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 1000f, (cameraWidth + cameraHeight) / 1200f));
            lighting[i].addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));
            lighting[i].addParticleInitializer(new ExpireParticleInitializer<Sprite>(3, 6));
            animationEntity.attachChild(lighting[i]);
        }
    }
    /**
     * Hail emits 20 to 30 per second with at most 100, falls at the rain speed, and is scaled (w +
     * h)/5000 to (w + h)/7500. makeRain then adds a full rain layer with dark clouds, and
     * raindrops too when enabled.
     */
    private void makeHail(){
        BatchedSpriteParticleSystem hailParticleSystem = new BatchedSpriteParticleSystem(
                new RectangleParticleEmitter(cameraWidth * 0.5f, cameraHeight * 0.8f, cameraWidth, cameraHeight * 0.2f),
                20, 30, 100, mHailTexture, wallpaper.getEngine().getVertexBufferObjectManager());
        hailParticleSystem.addParticleModifier(new OffCameraExpireParticleModifier(mCamera));
        hailParticleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, -400));
        hailParticleSystem.addParticleInitializer(
                new ScaleParticleInitializer<Sprite>((cameraWidth + cameraHeight) / 5000f, (cameraWidth + cameraHeight) / 7500f));
        animationEntity.attachChild(hailParticleSystem);
        makeRain(50,1f,mDarkCloudTexture,8);
    }

    // Returns 0 in the daytime and 1 at night
    private int getDayOrNight(){
        // Uses wallpaper.myLoc and the default time zone to compute today's sunrise and sunset at
        // the official zenith, then compares both with the current time in milliseconds.
        SolarEventCalculator sunsetter = new SolarEventCalculator(wallpaper.myLoc, TimeZone.getDefault());
        long sunrise=sunsetter.computeSunriseCalendar(Zenith.OFFICIAL, Calendar.getInstance()).getTimeInMillis();
        long sunset=sunsetter.computeSunsetCalendar(Zenith.OFFICIAL, Calendar.getInstance()).getTimeInMillis();
        long now=System.currentTimeMillis();
        long sinceSunset=now-sunset;
        // When more than 86,400,000 ms (one day) has passed since today's sunrise or sunset, both
        // are recomputed for the date one day ahead.
        if(now-sunrise>86400000){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis()+86400000);
            sunrise=sunsetter.computeSunriseCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
            sunset=sunsetter.computeSunsetCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
        }else if (sinceSunset>86400000){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis()+86400000);
            sunrise=sunsetter.computeSunriseCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
            sunset=sunsetter.computeSunsetCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
        }
        boolean dayTime=false;
        // When sunrise comes before sunset, only a time strictly between them counts as day. For
        // example, sunrise 06:00, sunset 20:00 and now 12:00 returns 0, while 22:00 leaves dayTime
        // false and returns 1.
        if(sunrise<sunset){ //day has come
            if((sunrise<now)&(now<sunset)){ //That's okay, daytime
                dayTime=true;
            }else{ //This is a cheat
                if(now<sunrise){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis()-86400000);
                    long previousSunset=sunsetter.computeSunsetCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
                }else if (sunset<now){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis()+86400000);
                    long nextSunrise=sunsetter.computeSunriseCalendar(Zenith.OFFICIAL, calendar).getTimeInMillis();
                }
            }
        }else if(sunset<sunrise){ //night has come
            if((sunset<now)&(now<sunrise)){ //That's okay, nighttime
                dayTime=false;
            }else{ //This is a cheat
                if(now<sunset|sunrise<now){
                    dayTime=true;
                }
            }
        }
        // The result doubles as the row index into texture in loadSprites.
        if (dayTime){
            return 0;
        }else{
            return 1;
        }
    }

    void loadScene() {
    }

    /**
     * Replaces the icons for new data. It detaches the old today and forecast sprites, clears the
     * effects, removes the loading sprite, builds new sprites from the current ids, and lays
     * everything out again with resizeScene. Each step has its own try, so a null in one (for
     * example a missing forecast entry) still lets the later steps run. It must run on the update
     * thread, as it does from updateScene.
     */
    private void loadSprites (){
        try {
            mScene.detachChild(todaySprite);
            for (int i = 0; i < 3;i++) {
                forecastText[i].detachChild(forecastSprite[i]);
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        try{
            mScene.detachChild(animationEntity);
            animationEntity.detachChildren();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        try {
            mScene.detachChild(loadingSprite);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        try{
            // Current icon: the row is day (0) or night (1) from getDayOrNight, and the column
            // comes from getWeatherCond.
            todaySprite = new Sprite(cameraWidth * 0.25f, weatherTextEntity.getY(), texture[getDayOrNight()][getWeatherCond(wallpaper.weather.getId())], vbom);
            // The z-index only takes effect when the scene sorts its children, which makeStars
            // does.
            todaySprite.setZIndex(-3);
            mScene.attachChild(todaySprite);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        for (int i = 0; i < 3; i++) {
            try {
                // Forecast icons always use the day row, whatever the time, and read forecast[i +
                // 1], so forecast[0] never gets an icon.
                forecastSprite[i] = new Sprite(0, 0, texture[0][getWeatherCond(wallpaper.forecast[i+1].getId())], vbom);
                forecastText[i].attachChild(forecastSprite[i]);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        // resizeScene both places the new sprites and rebuilds the effects for the new weather id.
        resizeScene();
    }

    void updateScene() {
        // Posting to the update thread keeps text and tree changes on the thread that updates the
        // scene. A null anywhere in the first block skips the rest of that block, but the forecast
        // block and the sprite reload still run.
        wallpaper.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try{

                    // The temperature appears as an integer with a degree sign. tempText's
                    // placeholder allows eleven characters.
                    tempText.setText(Integer.toString(wallpaper.weather.getTemp())+"°");
                    weatherText.setText(wallpaper.weather.getDescription().toUpperCase());
                    humidityText.setText(wallpaper.getString(R.string.humidity) + ": " + Integer.toString(wallpaper.weather.getHumidity()) + "%");
                    windText.setText(wallpaper.getString(R.string.wind) + ": " + Integer.toString((int) wallpaper.weather.getSpeed()) + " " + wallpaper.getString(wallpaper.windLetter)
                    );
                    // Pressure is multiplied by 0.75 and by pressureModifyer, then truncated by
                    // the int cast. For example 1013 × 0.75 × 1 = 759.75 shows as 759.
                    pressureText.setText(wallpaper.getString(R.string.pressure) + ": " + Integer.toString((int)(wallpaper.weather.getPressure() * 0.75 * wallpaper.pressureModifyer)));
                    // weather.getTime() is passed to Date unchanged, so it is used as
                    // milliseconds. Forecast dates below are multiplied by 1000L instead.
                    cityText.setText(wallpaper.myLoc.getAddress() + " (" + DateFormat.format(wallpaper.timeFormat, new Date(wallpaper.weather.getTime())).toString().toLowerCase() + ")");
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                try {
                    for (int i = 0; i < 3; i++) {
                        // Builds a multi-line block per day: min..max with the unit letter, then
                        // humidity, wind and pressure. Its length must stay within the placeholder
                        // capacity given to forecastText in onCreateScene.
                        forecastText[i].setText(Integer.toString(wallpaper.forecast[i + 1].getTempMin())
                                + "°" + wallpaper.weatherLetter + ".." + Integer.toString(wallpaper.forecast[i + 1].getTempMax())
                                + "°" + wallpaper.weatherLetter + "\n"
                                + wallpaper.getResources().getString(R.string.humidity) + ": " + Integer.toString(wallpaper.forecast[i + 1].getHumidity()) + "%\n"
                                + wallpaper.getResources().getString(R.string.wind) + ": " + Integer.toString((int)wallpaper.forecast[i+1].getSpeed()) + " " +
                                wallpaper.getResources().getString(wallpaper.windLetter) + " \n" + wallpaper.getResources().getString(R.string.pressure) + ": " +
                                (Integer.toString((int) (wallpaper.forecast[i+1].getPressure() * 0.75 * wallpaper.pressureModifyer))));
                        // The forecast date is in seconds; the 1000L literal makes the product a
                        // long, so it cannot overflow int.
                        dateText[i].setText(DateFormat.format(wallpaper.dateFormat, new Date(wallpaper.forecast[i+1].getDate()*1000L)).toString());
                    }
                    // Compares whole dates (yyyyMMdd), so month and year boundaries hold. If
                    // forecast[0] falls on an earlier day than today, the minimum comes from
                    // forecast[1].
                    if (Integer.parseInt((String)DateFormat.format("yyyyMMdd",new Date(wallpaper.forecast[0].getDate()*1000L)))
                            < Integer.parseInt((String)DateFormat.format("yyyyMMdd", new Date(System.currentTimeMillis())))){
                        minMaxTempText.setText(wallpaper.forecast[1].getTempMin() + "°"
                                + wallpaper.weatherLetter + ".."
                                + wallpaper.forecast[0].getTempMax() + "°"
                                + wallpaper.weatherLetter	);

                    }else{
                        minMaxTempText.setText(wallpaper.forecast[0].getTempMin() + "°"
                                + wallpaper.weatherLetter + ".."
                                + wallpaper.forecast[0].getTempMax() + "°"
                                + wallpaper.weatherLetter);
                    }

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                // Reloads sprites only when current weather and forecast[3] (the last entry the
                // loops read) are present. Both sides of the single & are evaluated.
                if((wallpaper.weather!= null) & (wallpaper.forecast[3]!= null)){loadSprites();}
            }
        });
    }
    /**
     * Lays out the whole scene from the current text sizes and camera size. Texts are centred on
     * their position, so adding half a text's width puts its left edge at tempText's right edge
     * plus 0.3 × xOffset. For example, tempText 200 wide, humidityText 150 wide and xOffset 108
     * give x = 200 + 75 + 32.4 = 307.4. Humidity, wind, pressure and city are then stacked
     * downward, each half its own height below the one above.
     */
    void resizeScene() {
        humidityText.setPosition(tempText.getWidth() + humidityText.getWidth()*0.5f +xOffset * 0.3f,
                tempText.getHeight() - humidityText.getHeight() * 0.5f);
        windText.setPosition(tempText.getWidth() + windText.getWidth()*0.5f +xOffset * 0.3f,
                tempText.getHeight() - humidityText.getHeight() - windText.getHeight() * 0.5f);
        pressureText.setPosition(tempText.getWidth() + pressureText.getWidth()*0.5f +xOffset * 0.3f,
                tempText.getHeight() - humidityText.getHeight() - windText.getHeight()  - pressureText.getHeight() * 0.5f);
        cityText.setPosition(tempText.getWidth() + cityText.getWidth()*0.5f +xOffset * 0.3f,
                tempText.getHeight() - humidityText.getHeight() - windText.getHeight() - pressureText.getHeight() - cityText.getHeight() * 0.5f);
        for (int i = 0; i < 3; i++) {
            // cameraWidth / 6 is integer division. A width of 1080 gives 180, and adding 360 × i
            // centres the three columns at 180, 540 and 900.
            forecastText[i].setPosition(cameraWidth / 6 + cameraWidth / 6 * i * 2, cameraHeight * 0.3f);
            // Picks the scale at which 3 × (width + height) equals half of (w + h). A 400 × 300
            // text on a 3000-sum screen gets 1500 / 2100 ≈ 0.714.
            forecastText[i].setScale(((cameraWidth + cameraHeight) * 0.5f) / ((forecastText[i].getWidth() + forecastText[i].getHeight()) * 3f));
            // In the forecast text's local coordinates, the date is centred horizontally above the
            // text's top edge.
            dateText[i].setPosition(forecastText[i].getWidth() * 0.5f, forecastText[i].getHeight()+ dateText[i].getHeight());
            // Scales the date so its width is 30% of the forecast text's unscaled width.
            dateText[i].setScale(forecastText[i].getWidth() / dateText[i].getWidth() * 0.3f);
        }

        // minMaxTempText's right edge sits 0.3 × xOffset left of cityText's left edge. Its centre
        // at minus half its height puts its top at tempText's local y = 0.
        minMaxTempText.setPosition(cityText.getX() - cityText.getWidth() * 0.5f - minMaxTempText.getWidth()*0.5f - xOffset *0.3f,-minMaxTempText.getHeight() * 0.5f);
        // weatherText starts at the same left edge as minMaxTempText and sits just above
        // tempText's top.
        weatherText.setPosition(minMaxTempText.getX() - minMaxTempText.getWidth() * 0.5f +weatherText.getWidth() * 0.5f, tempText.getHeight() + weatherText.getHeight() * 0.5f);
        weatherTextEntity.setPosition(cameraWidth*0.6f - weatherTextEntity.getWidth(),cameraHeight*0.65f - weatherTextEntity.getHeight());
        // Same formula as for forecastText[0], so the current-weather block and each forecast text
        // get equal scale.
        weatherTextEntity.setScale((cameraWidth+cameraHeight)*0.5f/((forecastText[0].getWidth()+forecastText[0].getHeight())*3f));
        todaySprite.setPosition(cameraWidth*0.25f,weatherTextEntity.getY());
        // After scaling, the icon's width plus height becomes a third of (w + h): 0.25 / 0.75.
        // With w + h = 3000 that is 1000.
        todaySprite.setScale(((cameraHeight+cameraWidth)*0.25f)/(((todaySprite.getHeight()+todaySprite.getWidth())*0.75f)));
        loadingSprite.setPosition(cameraWidth*0.5f,cameraHeight*0.75f);
        // The same rule with 0.5 / 2 makes the loading icon's width plus height a quarter of (w +
        // h).
        loadingSprite.setScale(((cameraHeight+cameraWidth)*0.5f)/(((loadingSprite.getHeight()+loadingSprite.getWidth())*2f)));
        for(int i =0;i<3;i++){
            // Each forecast icon's width plus height is set to the forecast text's unscaled width.
            // The icon then sits below the text by a quarter of its scaled sum.
            forecastSprite[i].setScale(forecastText[i].getWidth()/(forecastSprite[i].getHeight()+forecastSprite[i].getWidth()));
            forecastSprite[i].setPosition(forecastText[i].getWidth()*0.5f, -(forecastSprite[i].getHeightScaled()+forecastSprite[i].getWidthScaled())*0.25f);
        }

        // Clearing first keeps effects from piling up over repeated resizes. With effects off,
        // animationEntity stays empty, and a missing weather object is caught so no effects are
        // added.
        try{animationEntity.detachChildren();}catch (NullPointerException e){e.printStackTrace();}
        if(wallpaper.effects){
            try{getEffects(wallpaper.weather.getId());}catch (NullPointerException e){e.printStackTrace();}
        }
    }

    /**
     * Applies wallpaper.color to every Text, so all of them must already exist. onCreateScene
     * calls this after creating them.
     */
    void updateFontColor() {
        tempText.setColor(wallpaper.color);
        cityText.setColor(wallpaper.color);
        humidityText.setColor(wallpaper.color);
        weatherText.setColor(wallpaper.color);
        windText.setColor(wallpaper.color);
        pressureText.setColor(wallpaper.color);
        minMaxTempText.setColor(wallpaper.color);
        loadingText.setColor(wallpaper.color);
        for (int i = 0; i < 3; i++) {
            forecastText[i].setColor(wallpaper.color);
            dateText[i].setColor(wallpaper.color);
        }
    }


    /**
     * Resizes the camera and the effect container, then runs resizeScene, which recomputes layout
     * and effects for the new size. onCreateScene and onPopulateScene must have run, since every
     * entity used here is created there.
     */
    void onSurfaceChanged(int width, int height) {
        mCamera.set(0,0,width,height);
        cameraWidth = width;
        cameraHeight = height;
        animationEntity.setSize(cameraWidth, cameraHeight);
        animationEntity.setPosition(cameraWidth *0.5f, cameraHeight *0.5f);
        resizeScene();

    }

    /**
     * Builds the scene tree: weather texts under tempText, tempText under weatherTextEntity, and
     * icons and dates under each forecast text. animationEntity is attached last, so effects draw
     * above the other children.
     */
    void onPopulateScene() {
        tempText.attachChild(cityText);
        tempText.attachChild(windText);
        tempText.attachChild(humidityText);
        tempText.attachChild(weatherText);
        tempText.attachChild(pressureText);
        tempText.attachChild(minMaxTempText);
        loadingSprite.attachChild(loadingText);
        weatherTextEntity.attachChild(tempText);
        // Initial placement only; resizeScene later moves the entity to 0.6w.
        weatherTextEntity.setPosition(cameraWidth*0.55f - weatherTextEntity.getWidth(),cameraHeight*0.65f - weatherTextEntity.getHeight());
        for (int i = 0; i < 3; i++) {
            // These are the placeholder icons from onCreateScene; loadSprites detaches them before
            // attaching real ones.
            forecastText[i].attachChild(forecastSprite[i]);
            forecastText[i].attachChild(dateText[i]);
        }
        mScene.attachChild(weatherTextEntity);
        for (int i = 0; i < 3; i++) {
            mScene.attachChild(forecastText[i]);

        }
        // todaySprite and loadingSprite go directly on the scene, so loadSprites detaches them
        // from mScene.
        mScene.attachChild(todaySprite);
        mScene.attachChild(loadingSprite);
        mScene.attachChild(animationEntity);

    }

    Scene onCreateScene() {
        // Needs the fonts from onCreateResources and the camera size from onCreateEngineOptions;
        // the texts and sprites below read both.
        this.mScene = new Scene();
        weatherTextEntity=new Entity();
        animationEntity =new Entity();
        animationEntity.setSize(cameraWidth, cameraHeight);
        animationEntity.setPosition(cameraWidth *0.5f, cameraHeight *0.5f);
        vbom = new VertexBufferObjectManager();
        // yOffset is also set here, but no method in this class reads it.
        xOffset = cameraWidth * 0.1f;
        yOffset = cameraHeight - cameraHeight * 0.2f;
        // Prepares each font's glyphs ahead of time, before the Texts are built.
        tempFuturisStrokeFont.prepareLetters("0123456789-\ufffd".toCharArray());
        weatherFuturisStrokeFont.prepareLetters("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd".toCharArray());
        humidityFuturisFont.prepareLetters("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:/".toCharArray());
        forecastFuturisFont.prepareLetters("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:/.".toCharArray());
        // The strings of spaces fix how many characters each Text can later hold. Any text set
        // later must fit that length.
        tempText = new Text(0,0,(tempFuturisStrokeFont),"           ",vbom);
        // Each text is initially stacked below tempText by the heights of those above it;
        // resizeScene overwrites these positions.
        weatherText = new Text(tempText.getWidth(),tempText.getHeight(),(weatherFuturisStrokeFont),"                                                    ",vbom);
        humidityText = new Text(tempText.getWidth(),tempText.getHeight()-weatherText.getHeight(),(humidityFuturisFont),"                            ",vbom);
        windText= new Text(tempText.getWidth(),tempText.getHeight() - weatherText.getHeight() - humidityText.getHeight(),(humidityFuturisFont),"                         ",vbom);
        pressureText = new Text(tempText.getWidth(),tempText.getHeight() - weatherText.getHeight() - humidityText.getHeight() - windText.getHeight(),(humidityFuturisFont),"                                                 ",vbom);
        cityText = new Text(tempText.getWidth(),tempText.getHeight() - weatherText.getHeight() - pressureText.getHeight() - humidityText.getHeight() - windText.getHeight(),(humidityFuturisFont),"                                                 ",vbom);
        for(int i=0;i<3;i++){
            // Multi-line placeholder, sized for the forecast block built in updateScene. The
            // starting x of (i + 1) × w/4 is replaced by the columns set in resizeScene.
            forecastText[i] = new Text((i + 1) * (cameraWidth*0.25f),cameraHeight*0.25f, forecastFuturisFont,
                    "                                   \n                              \n                          \n                    \n                  \n",vbom);
            dateText[i] = new Text(0,0, forecastFuturisFont,
                    "             ",vbom);
        }
        minMaxTempText= new Text(0,-tempText.getHeight(),(humidityFuturisFont),"                ",vbom);
        // Texture column 10 is the placeholder icon, shown until loadSprites picks a real one.
        todaySprite = new Sprite(cameraWidth*0.5f,cameraHeight*0.75f,texture[0][10],vbom);
        for(int i =0;i<3;i++){
            forecastSprite[i]=new Sprite(0,0,texture[0][10],vbom);
        }
        loadingSprite=new Sprite(cameraWidth*0.5f, cameraHeight*0.75f, texture[0][6],vbom);
        // Same scale rule as in resizeScene, so the loading icon is sized correctly before the
        // first layout.
        loadingSprite.setScale(((cameraHeight+cameraWidth)*0.5f)/(((loadingSprite.getHeight()+loadingSprite.getWidth())*2f)));
        // loadingText gets its final string now, so its capacity is exactly that string's length.
        // It sits at the bottom centre of the loading icon, in the icon's local coordinates.
        loadingText=new Text(loadingSprite.getWidth()*0.5f,-loadingSprite.getHeight()*0.5f, weatherFuturisStrokeFont,wallpaper.getString(R.string.loading_text),vbom);
        updateFontColor();
        return mScene;
    }


    /**
     * For a "zh" locale the weather font is larger (36) with no stroke; otherwise it is 26 with a
     * stroke of 2. All four fonts come from GOTHIC.TTF under font/, each in its own atlas, and
     * each is loaded right after creation.
     */
    void onCreateResources() throws IOException {
        float strokeSize;
        float fontSize;
        String language = wallpaper.getResources().getConfiguration().locale.getLanguage();
        if(language.equals("zh")){
            strokeSize=0f;
            fontSize=36f;
        }else{
            strokeSize=2f;
            fontSize=26f;
        }
        FontFactory.setAssetBasePath("font/");
        final BitmapTextureAtlas forecastFuturisTexture = new BitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.forecastFuturisFont = FontFactory.createFromAsset(wallpaper.getFontManager(), forecastFuturisTexture, wallpaper.getAssets(), "GOTHIC.TTF", 30, true, Color.WHITE_ABGR_PACKED_INT);
        this.forecastFuturisFont.load();
        final BitmapTextureAtlas humidityFuturisTexture = new BitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.humidityFuturisFont = FontFactory.createFromAsset(wallpaper.getFontManager(), humidityFuturisTexture, wallpaper.getAssets(), "GOTHIC.TTF", 30, true, Color.WHITE_ABGR_PACKED_INT);
        this.humidityFuturisFont.load();

        final BitmapTextureAtlas tempFuturisTexture = new BitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Fixed at size 100 with a stroke of 2, independent of locale.
        this.tempFuturisStrokeFont = FontFactory.createStrokeFromAsset(wallpaper.getEngine().getFontManager(), tempFuturisTexture, wallpaper.getAssets(), "GOTHIC.TTF", 100, true, Color.BLACK_ABGR_PACKED_INT, 2, Color.WHITE_ABGR_PACKED_INT);
        this.tempFuturisStrokeFont.load();

        final BitmapTextureAtlas weatherFuturisTexture = new BitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.weatherFuturisStrokeFont = FontFactory.createStrokeFromAsset(wallpaper.getEngine().getFontManager(), weatherFuturisTexture, wallpaper.getAssets(), "GOTHIC.TTF", fontSize, true, Color.BLACK_ABGR_PACKED_INT, strokeSize, Color.WHITE_ABGR_PACKED_INT);
        this.weatherFuturisStrokeFont.load();


        // Each atlas is filled with regions, packed by the Black Pawn builder with 1-pixel border
        // spacing, source spacing and padding, then loaded. A build failure is only printed, and
        // load still runs.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        BuildableBitmapTextureAtlas texFirst = new BuildableBitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 900, 1000, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.texture[0][0] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_clear.png");
        this.texture[0][1] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_clouds.png");
        this.texture[0][2] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_fog.png");
        this.texture[0][3] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_heavy_clouds.png");
        this.texture[0][4] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_heavy_rain.png");
        this.texture[0][5] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_rain_snow.png");
        this.texture[0][6] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_rain.png");
        this.texture[0][7] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_snow.png");
        this.texture[0][8] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_thunder.png");
        this.texture[0][9] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_ice.png");
        this.texture[0][10] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "null.png");
        this.texture[0][11] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_tornado.png");
        this.texture[0][12] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFirst, wallpaper, "d_wind.png");

        try {
            texFirst.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }
        texFirst.load();
        BuildableBitmapTextureAtlas texSecond = new BuildableBitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 900, 1000, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.texture[1][0] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_clear.png");
        this.texture[1][1] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_clouds.png");
        this.texture[1][2] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_fog.png");
        this.texture[1][3] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_heavy_clouds.png");
        this.texture[1][4] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_heavy_rain.png");
        this.texture[1][5] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_rain_snow.png");
        this.texture[1][6] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_rain.png");
        this.texture[1][7] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_snow.png");
        this.texture[1][8] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "n_thunder.png");
        // The night row reuses the day images for columns 9, 11 and 12.
        this.texture[1][9] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "d_ice.png");
        this.texture[1][10] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "null.png");
        this.texture[1][11] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "d_tornado.png");
        this.texture[1][12] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texSecond, wallpaper, "d_wind.png");
        try {
            texSecond.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }
        texSecond.load();
        // Cloud, drop, precipitation, sun and star images share one 1024 × 1024 atlas.
        BuildableBitmapTextureAtlas texThird = new BuildableBitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 1024, 1024, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        for (int i=0; i<8;i++){
            // The names run drop_01 to drop_08; a single zero pad is enough because the loop stops
            // at 8.
            this.mRaindropTexture[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "drop_0"+(i+1)+".png");
        }
        for (int i=0; i<4;i++){
            this.mWhiteCloudTexture[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "whitecloud_0"+(i+1)+".png");
        }
        for (int i=0; i<4;i++){
            this.mCloudTexture[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "cloud_0"+(i+1)+".png");
        }
        for (int i=0; i<4;i++){
            this.mDarkCloudTexture[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "darkcloud_0"+(i+1)+".png");
        }
        this.mRainTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "rain_drop.png");
        this.mSnowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "snowflake.png");
        this.mHailTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "hail.png");
        this.mSunFlareTexture =BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "sun_flare.png");
        for(int i=0;i<7;i++){
            this.mStarTexture[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texThird, wallpaper, "star_"+(i+1)+".png");
        }
        try {
            texThird.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }
        texThird.load();
        BuildableBitmapTextureAtlas texFourth = new BuildableBitmapTextureAtlas(wallpaper.getEngine().getTextureManager(), 512, 1024, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        for(int i=0;i<2;i++){
            // Lightning images are numbered from 0 (lighting_0, lighting_1), unlike the other
            // series, which start at 1.
            this.mLightingTexture[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(texFourth, wallpaper, "lighting_"+i+".png");
        }
        try {
            texFourth.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }
        texFourth.load();
    }


    /**
     * Sizes the camera to the display's pixel metrics and lets it follow surface size changes, so
     * onSurfaceChanged works with matching sizes. The first EngineOptions argument requests full
     * screen, and RatioResolutionPolicy keeps the camera's aspect ratio.
     */
    EngineOptions onCreateEngineOptions() {
        int rotation;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) wallpaper.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        rotation= windowManager.getDefaultDisplay().getRotation();
        cameraWidth = displaymetrics.widthPixels;
        cameraHeight = displaymetrics.heightPixels;
        this.mCamera = new Camera(0, 0, cameraWidth, cameraHeight);
        this.mCamera.setResizeOnSurfaceSizeChanged(true);

        return new EngineOptions(true, this.mScreenOrientation, new RatioResolutionPolicy(cameraWidth, cameraHeight), this.mCamera);

    }

    /**
     * Maps a weather id to a column of texture; any id not listed returns 10, the placeholder. For
     * example, 803 returns 3, 804 returns 2, and 531 returns 4.
     */
    private int getWeatherCond(int id) {

        switch (id) {
            // Clear sky.
            case 800:
            case 904:
                return 0;
            case 801:
                return 1;
            // Scattered clouds.
            case 802:
                // Broken clouds.
            case 803:

                return 3;
            // Overcast clouds.
            case 804:

                return 2;
            case 701:
            case 711:
            case 721:
            case 731:
            case 741:
                return 2;
            // Rain/thunderstorm.
            case 200:
            case 201:
            case 202:
                return 8;
            case 210:
            case 211:
            case 212:
            case 221:
                return 8;
            case 230:
            case 231:
            case 232:
                return 8;
            // Drizzle.
            case 300:
            case 301:
                // Heavy intensity drizzle/rain.
            case 302:

                return 6;
            // Shower drizzle.
            case 310:
            case 311:
            case 312:

                return 6;
            // Heavy intensity shower/shower drizzle.
            case 313:
            case 314:

                return 4;
            // Rain.
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:

            // 321 joins 500 to 504 and returns 6, the plain rain column.
            case 321:
                return 6;
            case 520:
            case 521:
            case 522:
                return 4;
            case 511:
                return 5;
            // Snow.
            case 600:
            case 601:
            case 602:
                return 7;
            case 611:
            case 612:
            case 615:
            case 616:

                return 5;
            case 620:
            case 621:
            case 622:
                return 7;
            // 906 uses column 4, the same as 520 to 522 and 531.
            case 906:
                return 4;
            // Extreme.
            case 900:
                // Tornado.
            case 902:
            case 901:
                return 11;
            case 905:
                return 12;
            case 903:
                return 9;
            case 531:
                return 4;
            default:
                return 10;
        }
    }

}
