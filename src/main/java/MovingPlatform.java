import javax.microedition.lcdui.Graphics;

//A platform that moves horizontally or vertically
public  class MovingPlatform extends Entity{
    //Starting position
    public int startX,startY;
    //Movement speed
    public int speed=0;
    //Movement direction
    public byte direction=0;
    //Unique ID for the platform system
    public byte platformId;
    //Movement range on the X/Y axis
    public int range=0;
    //Movement pause timer
    public int timer=0;

    //Constructor
    public MovingPlatform(TreasureScreen world,int x,int y,byte type,int range,byte platformId){
        //Initialize Coordinates
        this.world=world;
        // Both the current position and the start are set, so the range check measures travel from
        // this spot.
        setPosition(x,y);
        startX=x;
        startY=y;
        this.type=type;
        this.range=range;
        this.platformId=platformId;
        //Initialize State, Size, Direction and Speed
        direction=0;
        // update() moves the platform only in state 1.
        state=1;
        size[0]=20;
        size[1]=16;
        // Direction 0 with speed +4 matches the reversal formula, where direction 0 gives +4 and
        // direction 1 gives -4.
        speed=4;
    }

    //Move the platform
    public void moveBy(int x,int y){
        this.x+=x;
        this.y+=y;
        // The start shifts with the platform, so range keeps measuring from the same relative
        // origin.
        this.startX+=x;
        this.startY+=y;
    }

    //Collision with player object
    private void collidePlayer(BoyPlayer player){
        //Check type
        if(type==10){
            //Horizontal movement
            if(Math.abs(startX-x)>=range&&speed!=0){
                // With range 32 and speed 4, the platform stops at startX+32, reverses, then stops
                // at startX-32, so one full swing covers twice the range.
                speed=0;
                //Carry the player
                if(BoyPlayer.carrierId==platformId){
                    // carrierId holds the platformId of the platform carrying the player, or
                    // -1 for none, so only that platform moves the player.
                    BoyPlayer.offsetX=0;
                    // The player is placed at y-16+2, the same resting height used wherever the
                    // player is carried.
                    player.y=y-16+2;
                }
            }
            if(speed==0){
                //Pause for a cycle
                timer++;
                // The timer counts only while speed is 0, and >12 means the pause lasts 13 updates
                // before reversing.
                if(timer>12){
                    timer=0;
                    direction++;
                    direction%=2;
                    // direction toggles between 0 and 1, so speed alternates between +4 and -4.
                    speed=-(direction*2-1)*4;
                    //Carry the player
                    if(BoyPlayer.carrierId==platformId){
                        BoyPlayer.offsetX=-speed;
                        player.y=y-16+2;
                    }
                }
            }else{
                //Carry the player
                if(BoyPlayer.carrierId==platformId&&player.state==0){
                    // While the platform moves, the horizontal carry applies only to a player in
                    // state 0.
                    BoyPlayer.offsetX=-speed;
                    player.y=y-16+2;
                }
            }
        }else
            //Vertical movement
            if(type==11){
                if(Math.abs(startY-y)>=range&&speed!=0){
                    speed=0;
                    //Carry the player
                    if(BoyPlayer.carrierId==platformId){
                        BoyPlayer.offsetY=0;
                        player.y=y-16+2;
                    }
                }
                if(speed==0){
                    //Pause for a cycle
                    timer++;
                    // Vertical platforms pause for 15 updates instead of 13.
                    if(timer>14){
                        timer=0;
                        direction++;
                        direction%=2;
                        speed=-(direction*2-1)*4;
                        //Carry the player
                        if(BoyPlayer.carrierId==platformId){
                            BoyPlayer.offsetY=-speed;
                            player.y=y-16+2;
                        }
                    }
                }
            }
        //Platform body
        byte[] src={19,2};
        //There is a collision
        if(collidesWith(player.x,player.y,src)){
            //Player doesn't stand on the platform
            if(platformId!=BoyPlayer.carrierId){
                // Landing is ignored only for a player in state 1 with type 4.
                if(player.state!=1||player.type!=4){
                    //Get platform move information
                    BoyPlayer.carrierId=platformId;
                    if(type==10){
                        BoyPlayer.offsetX=-speed;
                        player.y=y-16+2;
                        // A player landing in state 1 with type 6 is switched to state 0 with
                        // height 30, and the vertical offset is cleared.
                        if(player.state==1&&player.type==6){
                            player.state=0;
                            player.size[1]=30;
                            BoyPlayer.offsetY=0;
                        }
                    }else
                        if(type==11){
                            BoyPlayer.offsetY=-speed;
                            player.y=y-16+2;
                            if(player.state==1&&(player.type==6||player.type==4)){
                                player.state=0;
                                player.size[1]=30;
                            }
                        }
                }
            }
        }else if(BoyPlayer.carrierId==platformId&&player.state!=4){// The player may fall
            //Player loses the move information
            BoyPlayer.carrierId=-1;
            //Player loses movement properties
            BoyPlayer.frameIndex=0;
            // On leaving, the player is put into state 1, type 6, with offsetY -16; this is
            // skipped while the player is in state 4.
            BoyPlayer.offsetX=0;
            BoyPlayer.offsetY=-16;
            player.type=6;
            player.state=1;
        }
    }

    //Update platform state
    public void update(){
        switch(state){
            case 1:

                // Collision runs before the move, so a stop or reversal takes effect in the same
                // update.
                collidePlayer(TreasureScreen.hero);
                //Horizontal movement
                if(type==10){
                    x+=speed;
                }else
                    //Vertical movement
                    if(type==11){
                        y+=speed;
                    }
                break;
            default:
        }
    }

    //Display the platform
    public void render(Graphics g){
        //Get image and display
        g.drawImage(GameMap.tiles[1],x-16,y-16,Graphics.TOP|Graphics.LEFT);
    }
}
