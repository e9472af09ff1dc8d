/*
 * Loads four Nokia tone tunes from the application's resources once into static fields and plays
 * them only while BattleCanvas.soundOn is set. musicIndex, chosen by nextMusic, decides which
 * background tune playCurrentMusic starts, and playScoreSound stops that music before the
 * score-count tune.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public class SoundManager {
    static Sound music1;
    static Sound music2;
    static Sound scoreCountSound;
    static Sound loseSound;

    static int musicIndex = 0;

    byte toggle = 0;
    
    public SoundManager(MIDlet m){
	 	try{
	 		// One scratch buffer serves all four loads; loadSound copies out what it reads, so
	 		// each Sound keeps its own bytes.
	 		byte[] buff = new byte[1000];
	 		
            music1 = loadSound(m,"/sounds/music1.ott",buff);
            music2 = loadSound(m,"/sounds/music2.ott",buff);

            scoreCountSound = loadSound(m,"/sounds/score_count.ott",buff);

            loseSound = loadSound(m,"/sounds/lose.ott",buff);

	    }catch(Exception e){e.printStackTrace();}
	}


    public static void vibrate(){
        if(BattleCanvas.vibrateOn){
            // Blocks the calling thread for the 300 ms the vibration lasts before stopping it.
            DeviceControl.startVibra(50,300);
            try{
                Thread.sleep(300);
            }catch(Exception el){}
            DeviceControl.stopVibra(); 
        }
    }

    public void nextMusic(){
        // nextInt(2) returns 0 or 1, picking music1 or music2.
        musicIndex = new Random().nextInt(2);
    }
   
    public static Sound loadSound(MIDlet m,String filename,byte[] buff)throws Exception{
	    DataInputStream in = new DataInputStream(m.getClass().getResourceAsStream(filename));//open input stream to the file
		// A single read takes at most buff.length bytes, and the array is sized to the count
		// actually read.
		byte[] rawData=new byte[in.read(buff)];//read the contents to byte array
		System.arraycopy(buff,0,rawData,0,rawData.length);
	
		Sound snd = new Sound(rawData,1);//create the music object from raw data
		in.close();
		return snd;
    }

    public void stopMusic(){ //for stopping all music
        if(BattleCanvas.soundOn){
            music1.stop();
            music2.stop();
            scoreCountSound.stop();
        }   
    }

    public void playCurrentMusic(){ //plays the selected background music
    	if(musicIndex == 0){
           playSound(music1);
        }
        else{
            playSound(music2); 
        }
    }

    public void playScoreSound(){ //for counting score

        // toggle alternates between 0 and 1, so the tune starts on the 1st, 3rd, 5th call and so
        // on.
        if(toggle == 0){
            stopMusic();
             playSound(scoreCountSound);
        }

        toggle++;
        if(toggle >= 2){
            toggle = 0;
        }

    }

    public void playLoseSound(){
        playSound(loseSound);
    }
   
    public void playSound(Sound sound){ //for playing a sound
        if(BattleCanvas.soundOn){
            // State 0 is SOUND_PLAYING in the Nokia API, so a sound already playing is not
            // restarted.
            if(sound.getState() != 0){
                sound.play(1);
            }        
        }
	}
    
   
}
