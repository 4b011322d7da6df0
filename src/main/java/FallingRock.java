import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingRock extends Entity {

    // Rock images
    public static Image[] rockImages = new Image[2];

    //Starting position
    public int startX,startY;
    //Grid coordinates
    public int x0,y0;
    //Height of the fall
    public int dropHeight=0;
    //Vibration time
    public int vibrationTime;
    //Buffer timer
    public int timer=0;
    //The player is hit
    public boolean triggered=false;
    //Start time of player touch effect (milliseconds)
    public long timeHit=0;
    //Player touch time
    public long timeNow=0;

    //Constructor
    public FallingRock(TreasureScreen world,int gridX,int gridY,byte type,int dropHeight){
        //Grid coordinates
        x0=gridX;
        y0=gridY;
        //Initialize coordinates
        this.world=world;
        // Grid cells are 32 wide and 16 high, so gridX 3 and gridY 2 give x 112 and y 50.
        x=x0*32+16;
        y=y0*16+16+2;
        setPosition(x,y);
        startX=x;
        startY=y;
        //Initialize type,location range and state
        this.type=type;
        // abs keeps the wait non-negative whatever randomRange returns.
        vibrationTime=Math.abs(this.world.randomRange(37,0));
        this.dropHeight=dropHeight;
        // Starting in state 3, the rock waits vibrationTime and appears only when the hero is not
        // on its spot.
        state=3;
        size[0]=32;
        size[1]=16;
        // Every rock reloads the shared static images; a failed load is only printed.
        loadImages();
    }

    public void loadImages() {
        try {
            for (int i = 0; i < rockImages.length; i++) {
                rockImages[i] =
                    Image.createImage("/rock" + (i + 1) + ".png");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Move rocks
    public void moveBy(int x,int y){
        this.x+=x;
        this.y+=y;
        startX+=x;
        startY+=y;
    }

    //Rocks touch player
    private void checkPlayerTrigger(BoyPlayer player){
        // After a hit, further hits are ignored for 1000 ms.
        if(!triggered){
            //Has touch player
            if(collidesWith(player.x,player.y,player.size)){
                triggered=true;
                //Get current time (ms)
                timeHit=System.currentTimeMillis();
                timeNow=timeHit;
                if((player.type<2||player.type==5)&&player.state==1){
                    player.state=0;
                    BoyPlayer.frameIndex=0;
                    player.size[1]=30;
                    BoyPlayer.offsetX=0;
                }
                // Each hit costs 4 energy; at 0 or below, a life is spent and energy refilled to
                // 20, or Game Over is shown on the last life.
                BoyPlayer.frame=BoyPlayer.endureImage;
                //Reduced energy
                BoyPlayer.energy-=4;
                //Vibrate
                TreasureScreen.setVibration(3);
                //Player energy is empty
                if(BoyPlayer.energy<=0){
                    //Player changes to flashing state
                    BoyPlayer.flashing=true;
                    if(BoyPlayer.lives>1){
                        BoyPlayer.lives--;
                        //Reset energy
                        BoyPlayer.energy=20;
                    }else{
                        //Show "Game Over"
                        TreasureScreen.screenState=3;
                        TreasureScreen.frameTimer=0;
                    }
                }
            }else{
                triggered=false;
            }
        }else{
            timeNow=System.currentTimeMillis();
            //Touch time over 1 second
            if(timeNow-timeHit>1000L){
                triggered=false;
            }
        }
    }

    //Update rock
    public void updateState(){
        switch(state){
                //Rock buffer
            case 0:
                timer++;
                // Shaking lasts vibrationTime+10 updates before the fall.
                if(timer>=vibrationTime+10){
                    // Falling clears the map tile, so a hero overlapping the rock loses footing
                    // and is put into the falling state.
                    timer=0;
                    //Start falling state
                    state=1;
                    //Update tile
                    GameMap.tileMap[x0][y0]=0;
                    //If rock hits player
                    if(collidesWith(TreasureScreen.hero.x,TreasureScreen.hero.y,TreasureScreen.hero.size)){
                        //Change player state
                        TreasureScreen.hero.state=1;
                        TreasureScreen.hero.type=6;
                        BoyPlayer.offsetY=-16;
                        BoyPlayer.frameIndex=0;
                        BoyPlayer.offsetX=0;
                    }
                }
                break;
                //Rock falls
            case 1:
                checkPlayerTrigger(TreasureScreen.hero);
                // The check comes before the 16-pixel step, so with dropHeight 48 the rock ends up
                // 64 below its start.
                if(Math.abs(startY-y)>=dropHeight){
                    //Go to stay state
                    state=2;
                }
                //Rock drops distance
                y+=16;
                break;
                //Rock stays
            case 2:
                timer++;
                // In state 2, timer stays 0 or 1, which indexes the two rockImages at render.
                if(timer==2){
                    //Rock stays for two frames
                    state=3;
                    timer=0;
                    //Rock restart delay
                    vibrationTime=Math.abs(world.randomRange(38,0));
                }
                break;
                //Rock restart
            case 3:
                timer++;
                if(timer>=vibrationTime){
                    // The tile returns only once the hero is clear; otherwise timer stays above
                    // vibrationTime and the check repeats each update.
                    setPosition(startX,startY);
                    //Check the player
                    if(!collidesWith(TreasureScreen.hero.x,TreasureScreen.hero.y,TreasureScreen.hero.size)){
                        //Change tile
                        GameMap.tileMap[x0][y0]=1;
                        timer=0;
                        //Switch to start state
                        state=0;
                    }
                }
                break;
                //Unhandled status
            default:
        }
    }

    //Display rock
    public void render(Graphics g){
        //Falling state
        if(state==1){
            // Only states 1 and 2 are drawn here.
            g.drawImage(GameMap.tiles[1],x-16,y-16-2,Graphics.TOP|Graphics.LEFT);
        }else if(state==2){
            g.drawImage(rockImages[timer],x-24,y-24-2,Graphics.TOP|Graphics.LEFT);
        }
    }
}
