/*
 * Persists game data in MIDP record stores and copies it into static state on BattleCanvas and
 * GameScreen. Each record starts with a boolean true followed by its payload, and each method
 * opens its store, works on it and closes it within the same call. Level progress lives in one
 * store per level and profile, named with selectedProfile; profiles share one store of
 * '~'-separated strings, capped at five; scores share one store of (profile index, score) pairs.
 * The sound, vibration and light switches each have a store holding one int.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {
	static BattleCanvas game;
	SaveManager(BattleCanvas mg) {
		game = mg;
	}
	static String text = "";
	static String[] text_arr;
	/**
	 * Shared by the level, profile and settings methods for the store they have open; being
	 * static, it is one slot for all instances.
	 */
	static RecordStore myRecordStore = null;
	static String noResult = "***"; 
	static int savedSetting; 
	static byte[] data, temp;
	static int recTot = 2;
	/**
	 * Record id of the setting record: saveSetting sets it from addRecord, and loadSettings reads
	 * that id from whichever settings store it opens.
	 */
	static int recNum = 1;
	static int num = 5;
	static int prof = 1;
	static int count = 0;
	static int j = 0;
	static String name_soundSetting = "HipHop_Sound";
	static String name_vibraSetting = "HipHop_Vibra";
	static String name_lightsSetting = "HipHop_Lights";
	
	/**
	 * Each level store name is one of these, an underscore and selectedProfile.
	 */
	static String[] levelNames = {"Level_X1","Level_X2","Level_X3"};
	
	/**
	 * 1-based record id of the current profile in the profile store; BattleCanvas.selectedPlayerId
	 * holds the 0-based list index of the same profile.
	 */
	public int selectedProfile = 0;

	/**
	 * Rewrites record 1 of the level's store as true, the cleared flag and six opponent bytes; the
	 * record must already exist, as loadLevels adds it to an empty store. With reset the six bytes
	 * are the current in-memory values; otherwise beatenId's slot becomes 1 and the rest are
	 * copied, so beatenId -1 changes nothing.
	 */
	public void saveLevel(int levelId, int beatenId, boolean reset){
		try {
			myRecordStore = RecordStore.openRecordStore(levelNames[levelId]+"_"+selectedProfile, true);
			
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream  dout = new DataOutputStream(baos);
			 
			 dout.writeBoolean(true);
//| level cleared
			 dout.writeBoolean(true);
			 // The level is marked cleared in the record and in memory whatever reset is.
			 BattleCanvas.levelCleared[levelId] = true;
//| opponents beaten
			 for(int i =0; i<6; i++){
				 if(reset){
					 dout.writeByte(BattleCanvas.opponentBeaten[levelId][i]); 
				 }
				 else{
					 if(beatenId == i){
						 dout.writeByte(1);
						 BattleCanvas.opponentBeaten[levelId][i]=1;
					 }
					 else{
						 dout.writeByte(BattleCanvas.opponentBeaten[levelId][i]);
					 }
				 }
			 }
			
			 byte[] bytes = baos.toByteArray();
			 
			 myRecordStore.setRecord(1, bytes, 0, bytes.length);

			 myRecordStore.closeRecordStore();
			}
			 catch (Exception e){
				 System.out.println("Error in saving Level data");
				 try {
					 myRecordStore.closeRecordStore();
				 } catch (Exception ex) {
				 }
			 }
	}
	
	
	/**
	 * Level n counts as unlocked when the level before it, store index n-1, has its cleared flag
	 * set, so isLevelUnlocked(1) reads Level_X1's store. An empty store gives false, and so does
	 * any exception, including levelId 0, whose index -1 is out of range.
	 */
	public boolean isLevelUnlocked(int levelId){
		boolean unlocked = false;
		try {
			myRecordStore = RecordStore.openRecordStore(levelNames[levelId-1]+"_"+selectedProfile, true);
		
			
			if(myRecordStore.getNumRecords() > 0){
				byte[] record = myRecordStore.getRecord(1);
				DataInputStream din = new DataInputStream(new ByteArrayInputStream(record));	
				
				din.readBoolean();//boolean
				unlocked = din.readBoolean();
			}
			else{
				unlocked = false;
			}
			
			myRecordStore.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println("Error checkin if level is locked");
		}
		return unlocked;
	}
	
	/**
	 * Fills levelCleared and opponentBeaten for all three levels of the current profile, seeding
	 * an empty store with a not-cleared record whose six slots are -1. The try sits inside the
	 * loop, so a failure on one level is printed and the other levels still load. That seeded
	 * record is what saveLevel, saveProfile and updateProfile later overwrite as record 1.
	 */
	public void loadLevels(){
		for(int g=0; g<levelNames.length; g++){
		try {
			myRecordStore = RecordStore.openRecordStore(levelNames[g]+"_"+selectedProfile, true);
		
			
			if(myRecordStore.getNumRecords() > 0){
				byte[] record = myRecordStore.getRecord(1);
				DataInputStream din = new DataInputStream(new ByteArrayInputStream(record));	
				
				din.readBoolean();//boolean
				BattleCanvas.levelCleared[g] = din.readBoolean();
				
				for(int h=0; h<6; h++){
					BattleCanvas.opponentBeaten[g][h] = din.readByte();	
				}
				
			}
			else{
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 DataOutputStream  dout = new DataOutputStream(baos);
				 
				 dout.writeBoolean(true);
//| level cleared
				 dout.writeBoolean(false);
				 BattleCanvas.levelCleared[g] = false;
//| opponents beaten
				 for(int i =0; i<6; i++){
					 dout.writeByte(-1); //. -1 = -- ; 1 = beaten ; 0 = not beaten ;
					 BattleCanvas.opponentBeaten[g][i] = -1;
				 }
				
				 byte[] bytes = baos.toByteArray();
				 
				 myRecordStore.addRecord(bytes, 0, bytes.length);
			}
			
			myRecordStore.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println("Error getting Level data");	
		}
		}
	}	
	

	/**
	 * Stores (true, done) in the profile's training store, replacing record 1 or adding it when
	 * the store is empty. It then marks level 0 cleared with its opponent bytes unchanged and
	 * reloads every level into memory.
	 */
	public void saveTrainingProfile(boolean done){
		try {
			RecordStore store = RecordStore.openRecordStore("TRAININ_"+selectedProfile, true);
			
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream  dout = new DataOutputStream(baos);
			 
			 dout.writeBoolean(true);
             dout.writeBoolean(done);

            
             byte[] bytes = baos.toByteArray();
			 if(store.getNumRecords() > 0){
				 store.setRecord(1, bytes, 0, bytes.length);
			 }
			 else{
				 store.addRecord(bytes, 0, bytes.length);
			 }
			 
			 saveLevel(0,-1,true);
			 loadLevels();
			 
			 store.closeRecordStore();
			}
			 catch (Exception e){
				 e.printStackTrace();
				 System.out.println("Error in TRAINING profile");
			 }
	}
	
	/**
	 * Keeps one record per profile id: each record whose id matches is overwritten, and one is
	 * appended when none matches. Records are read as ids 1 to getNumRecords. Example: with
	 * records for ids 0 and 1, saveScore(1, 50) overwrites record 2 and saveScore(3, 10) adds
	 * record 3.
	 */
	public void saveScore(int id, int score){
		System.out.println("Saving with id : "+id);
		System.out.println("Score : "+score);
		
		try {
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA1", true);
			
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream  dout = new DataOutputStream(baos);
			 
			 dout.writeBoolean(true);
			 dout.writeInt(id);
             dout.writeInt(score);

            
             byte[] bytes = baos.toByteArray();
			 
             int tot = store.getNumRecords();

             boolean matchFound = false;
             if(tot > 0){
            	 for(int i=1; i<=tot; i++){
            		ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i));
 					DataInputStream din = new DataInputStream(bais);
 					din.readBoolean();
 					int profileId =din.readInt();
 					if(profileId == id){
 						store.setRecord(i, bytes, 0, bytes.length);
 						matchFound = true;
 					}
            	 }
            	 if(!matchFound){
            		 store.addRecord(bytes, 0, bytes.length);
            	 }
			 }
			 else{
				 store.addRecord(bytes, 0, bytes.length);
			 }
			 
			 store.closeRecordStore();
			}
			 catch (Exception e){
				 e.printStackTrace();
				 System.out.println("Error in Saving SCORE");
			 }
	}
	
	/**
	 * Sets GameScreen.score to the stored score for id, or 0 when the store is empty or holds no
	 * record for it; if several records match, the last one wins.
	 */
	public void loadScore(int id){
		try {
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA1", true);
			
			
			int tot = store.getNumRecords();
			boolean matchFound = false;
			if(tot > 0){
             	for(int i=1; i<=tot; i++){
             		ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i));
  					DataInputStream din = new DataInputStream(bais);

      				din.readBoolean();
      				int profileId =din.readInt();
      				int tempScore = din.readInt();
      				if(profileId == id){
      					GameScreen.score = tempScore;
      					matchFound = true;
      				}
             	}	
            	if(!matchFound){
            		GameScreen.score = 0;
            	}
             }
             else{
            	 GameScreen.score = 0;
             }

     
			 
			 store.closeRecordStore();
			}
			 catch (Exception e){
				 e.printStackTrace();
				 System.out.println("Error in populating SCORE");
			 }
		System.gc();
	}
	
	/**
	 * Rebuilds BattleCanvas.highScores from every score record above 0, in record order without
	 * sorting. profileId is an index into BattleCanvas.profiles, so loadProfiles must have filled
	 * that list; an index past its end throws, the exception is printed and the list keeps the
	 * entries added so far.
	 */
	public void loadHighScores(){
		try {
			RecordStore store = RecordStore.openRecordStore("SCORE_DATA1", true);
			
			BattleCanvas.highScores.removeAllElements();
					 
             int tot = store.getNumRecords();
           
             if(tot > 0){
             	for(int i=1; i<=tot; i++){
 					ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(i));
					DataInputStream din = new DataInputStream(bais);
 					din.readBoolean();
 					int profileId =din.readInt();
 					int score =din.readInt();
 					if(score > 0){
 						PlayerProfile pp = (PlayerProfile)BattleCanvas.profiles.elementAt(profileId);
 						pp.highScore = score;
 						System.out.println("Adding HI score of id : "+i);
	 					BattleCanvas.highScores.addElement(pp);
 					}
 				}	
             }
            
			 
			 store.closeRecordStore();
			}
			 catch (Exception e){
				 e.printStackTrace();
				 System.out.println("Error in getting hi SCORE");
			 }
	}
	

	/**
	 * Appends pp to the profile store and makes it current: with two profiles stored, the new one
	 * becomes record 3, selectedProfile 3 and selectedPlayerId 2. When five are stored, record 1
	 * is overwritten instead, profile 1 becomes current, and its three level records and its score
	 * under id 0 are reset.
	 */
	public void saveProfile(PlayerProfile pp){
		RecordStore rStore = null;
		try {
			myRecordStore = RecordStore.openRecordStore("Profilez_0", true);
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream  dout = new DataOutputStream(baos);
			 
			 dout.writeBoolean(true);
			 dout.writeUTF(pp.toString());

            
             byte[] bytes = baos.toByteArray();
			 
             int tot = myRecordStore.getNumRecords();
             if(tot == 5){
            	 myRecordStore.setRecord(1, bytes, 0, bytes.length);
            	 selectedProfile = 1;
            	 BattleCanvas.selectedPlayerId = 0;
            	 for(int i=0; i<3; i++){
            		 rStore = RecordStore.openRecordStore(levelNames[i]+"_"+selectedProfile, true);
         			
            		 ByteArrayOutputStream bas = new ByteArrayOutputStream();
   				 DataOutputStream  dots = new DataOutputStream(bas);
   				 
   				 dots.writeBoolean(true);
   	//| level cleared
   				 dots.writeBoolean(false);
   	//| opponents beaten
   				 for(int h =0; h<6; h++){
   					 dots.writeByte(-1); //. -1 = -- ; 1 = beaten ; 0 = not beaten ;
   				 }
   				
   				 byte[] info = bas.toByteArray();
   				 
   				 // setRecord needs record 1 of this level store to exist, as seeded by loadLevels
   				 // for profile 1.
   				 rStore.setRecord(1, info, 0, info.length);
   				 
   				 rStore.closeRecordStore();
            	 }
            	 this.saveScore(0, 0);
             }
             else{
            	 myRecordStore.addRecord(bytes, 0, bytes.length);
            	 selectedProfile = tot+1;
            	 BattleCanvas.selectedPlayerId = tot;
             }
			 
			 
			 myRecordStore.closeRecordStore();
			}
			 catch (Exception e){
				 System.out.println("Error in saving profile");
				 // rStore is still null unless a level store was opened; a failing close here is
				 // ignored.
				 try {
					 rStore.closeRecordStore();
				 } catch (Exception ex) {
				 }
				 try {
					 myRecordStore.closeRecordStore();
				 } catch (Exception ex) {
				 }
			 }
	}
	

	/**
	 * Overwrites profile record id, sets its mode to 1 and resets all three level records for
	 * that profile.
	 */
	public void updateProfile(PlayerProfile pp, int id){
		RecordStore rStore = null;
		try {
			myRecordStore = RecordStore.openRecordStore("Profilez_0", true);
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 DataOutputStream  dout = new DataOutputStream(baos);
			 
			 dout.writeBoolean(true);
			 // This changes the caller's PlayerProfile too, before it is serialised.
			 pp.mode = 1;
			 dout.writeUTF(pp.toString());

            
             byte[] bytes = baos.toByteArray();
			 

			// id is a 1-based record id, the same numbering used for the level store names below.
			myRecordStore.setRecord(id, bytes, 0, bytes.length);
            	 
			 
			 myRecordStore.closeRecordStore();
    	 
    	 
    	 for(int i=0; i<3; i++){
    		 rStore = RecordStore.openRecordStore(levelNames[i]+"_"+id, true);
 			
    		 ByteArrayOutputStream bas = new ByteArrayOutputStream();
				 DataOutputStream  dots = new DataOutputStream(bas);
				 
				 dots.writeBoolean(true);
	//| level cleared
				 dots.writeBoolean(false);
	//| opponents beaten
				 for(int h =0; h<6; h++){
					 dots.writeByte(-1); //. -1 = -- ; 1 = beaten ; 0 = not beaten ;
				 }
				
				 byte[] infos = bas.toByteArray();
				 
				 // As in saveProfile, record 1 of each level store has to exist already, or
				 // setRecord throws and the handler closes what is open.
				 rStore.setRecord(1, infos, 0, infos.length);
				 
				 rStore.closeRecordStore();
    	 }
			}
			 catch (Exception e){
				 System.out.println("Error in saving profile");
				 try {
					 rStore.closeRecordStore();
				 } catch (Exception ex) {
				 }
				 try {
					 myRecordStore.closeRecordStore();
				 } catch (Exception ex) {
				 }
			 }
	}
	
	/**
	 * Rebuilds BattleCanvas.profiles so that record g+1 lands at index g, which is why
	 * selectedPlayerId is selectedProfile minus one. A record that fails to read or parse ends the
	 * loop, leaving the profiles read before it.
	 */
	public void loadProfiles(){
		try {
			myRecordStore = RecordStore.openRecordStore("Profilez_0", true);
			
			int tot_records = myRecordStore.getNumRecords();
			BattleCanvas.profiles.removeAllElements();

			
			if(tot_records > 0){
				for(int g=0; g<tot_records; g++){
					byte[] record = myRecordStore.getRecord(g+1);
					DataInputStream din = new DataInputStream(new ByteArrayInputStream(record));	
					
					din.readBoolean();//boolean
					BattleCanvas.profiles.addElement(parseProfile(din.readUTF()));
				}
				 
			}
			else{
				BattleCanvas.profiles.removeAllElements();
			}
			
			myRecordStore.closeRecordStore();
			
			}
			catch (Exception e){
				System.out.println("Error getting profilez");	
			}
	}
	
	/**
	 * Expects six '~'-separated fields: name, email, head, eye, mouth and mode; a missing
	 * separator makes substring or parseInt throw.
	 */
	private PlayerProfile parseProfile(String text){
		 int startIndex = 0;
		 int endIndex1 = text.indexOf("~", startIndex); //end index for name
		 int endIndex2 = text.indexOf("~", endIndex1 + 1);//end index for email
		 int endIndex3 = text.indexOf("~", endIndex2 + 1);//end index for head
		 int endIndex4 = text.indexOf("~", endIndex3 + 1);//end index for eye
		 int endIndex5 = text.indexOf("~", endIndex4 + 1);//end index for mouth
		 
		 
		 // Example: "P~e~2~0~1~1" gives name P, email e, head 2, eye 0, mouth 1 and mode 1.
		 String name = text.substring(startIndex, endIndex1);
		 String email = text.substring(endIndex1+1, endIndex2);
		 int head =Integer.parseInt(text.substring(endIndex2 + 1, endIndex3));
		 int eye =Integer.parseInt(text.substring(endIndex3 + 1, endIndex4));
		 int mouth =Integer.parseInt(text.substring(endIndex4 + 1, endIndex5));
		
		 // The last field runs to the end of the string and is narrowed to byte, so 300 would
		 // become 44.
		 byte mode = (byte)Integer.parseInt(text.substring(endIndex5 + 1, text.length()));

		 
		 return new PlayerProfile(name, email, head, eye, mouth,mode);
	}
	


	/**
	 * settingType 0, 1 and 2 select the sound, vibration and light store; loadSettings reads a
	 * stored 1 as on. The store is opened without create, so before loadSettings has created it
	 * the open throws RecordStoreNotFoundException and nothing is saved. A store that already
	 * holds a record is deleted and recreated, so it ends with one record.
	 */
	public void saveSetting(int settingFlag, byte settingType){
        try {
            try {
            	if(settingType == 0){
            		myRecordStore = RecordStore.openRecordStore(name_soundSetting, false );
            	}
            	else if(settingType == 1){
            		myRecordStore = RecordStore.openRecordStore(name_vibraSetting, false );
            	}
            	else if(settingType == 2){
            		myRecordStore = RecordStore.openRecordStore(name_lightsSetting, false);
            	}
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeBoolean(true);
                    dos.writeInt(settingFlag);
                    data = baos.toByteArray();
                    if(myRecordStore.getNumRecords() == 0){
                        recNum = myRecordStore.addRecord(data, 0, data.length);
                    }
                    else{
                    	if(settingType == 0){
                    		myRecordStore.closeRecordStore();
                    		RecordStore.deleteRecordStore(name_soundSetting);
                    		myRecordStore = RecordStore.openRecordStore(name_soundSetting, true);
                    		// A recreated store numbers its records from 1 again, so recNum comes
                    		// back as 1.
                    		recNum = myRecordStore.addRecord(data, 0, data.length);
                    	}
                    	else if(settingType == 1){
                    		myRecordStore.closeRecordStore();
                    		RecordStore.deleteRecordStore(name_vibraSetting);
                    		myRecordStore = RecordStore.openRecordStore(name_vibraSetting, true);
                    		recNum = myRecordStore.addRecord(data, 0, data.length);
                    	}
                    	else if(settingType == 2){
                    		myRecordStore.closeRecordStore();
                    		RecordStore.deleteRecordStore(name_lightsSetting);
                    		myRecordStore = RecordStore.openRecordStore(name_lightsSetting, true);
                    		recNum = myRecordStore.addRecord(data, 0, data.length);
                    	}
                    }
                    // Reads the value back into savedSetting after writing.
                    data = myRecordStore.getRecord(recNum);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    dis.readBoolean();
                    savedSetting = dis.readInt();
                    myRecordStore.closeRecordStore();

                } catch (IOException ioe) {

                }

            } catch (RecordStoreNotFoundException ioe) {

            }

        } catch (RecordStoreException ioe) {

        }
    }

	/**
	 * Reads record recNum of the chosen store; a stored 1 turns the switch on and any other value
	 * turns it off. The store is created when missing, and an empty store turns the switch on by
	 * default. recNum is the static value left by the last saveSetting, or 1 before any.
	 */
	public void loadSettings(byte settingType){
        try {
            try {
            	if(settingType == 0){
            		myRecordStore = RecordStore.openRecordStore(name_soundSetting, true);
            	}
            	else if(settingType == 1){
            		myRecordStore = RecordStore.openRecordStore(name_vibraSetting, true);
            	}
            	else if(settingType == 2){
            		myRecordStore = RecordStore.openRecordStore(name_lightsSetting, true);
            	}
                if (myRecordStore.getNumRecords() > 0) {
                    data = myRecordStore.getRecord(recNum);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    dis.readBoolean();
                    int settingVal = dis.readInt();
                    if(settingType == 0){
                    	if(settingVal == 1){
                            BattleCanvas.soundOn = true;
                    	}
                    	else{
                    		BattleCanvas.soundOn = false;
                    	}
                    }
                    else if(settingType == 1){
                    	if(settingVal == 1){
                            BattleCanvas.vibrateOn = true;
                    	}
                    	else{
                    		BattleCanvas.vibrateOn = false;
                    	}
                    }
                    else if(settingType == 2){
                    	if(settingVal == 1){
                            BattleCanvas.lightOn = true;
                    	}
                    	else{
                    		BattleCanvas.lightOn = false;
                    	}
                    }
                } 
                else{
                	if(settingType == 0){
                        BattleCanvas.soundOn = true;
                	}
                	if(settingType == 1){
                		BattleCanvas.vibrateOn = true;
                	}
                	if(settingType == 2){
                		BattleCanvas.lightOn = true;
                	}
                }
                myRecordStore.closeRecordStore();

            } catch (RecordStoreException ioe) {
                    System.out.println("ERROR in gamedatemanager: " + ioe);
            }

        } catch (IOException ioe) {
                System.out.println("ERROR1 in gamedatamanager: " + ioe);
        }
    }
	
	

}
