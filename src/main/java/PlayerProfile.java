/**
 * A player or opponent: the name and email, the face parts (indexes into the head, eye and mouth
 * images) and the mode (0 normal, 1 crossover). toString gives the six '~'-separated fields that
 * SaveManager stores and parses back.
 */
class PlayerProfile {
    public String name;
    public String email;
    public int headIndex;
    public int eyeIndex;
    public int mouthIndex;
    /**
     * Stays 0 (normal) when the five-argument constructor is used.
     */
    public byte mode = 0;
    public int points = 0;
    public int highScore = 0;

    public PlayerProfile(String name, String email, int head, int eye, int mouth) {
        this.name = name;
        this.email = email;
        this.headIndex = head;
        this.eyeIndex = eye;
        this.mouthIndex = mouth;
    }

    public PlayerProfile(String name, String email, int head, int eye, int mouth, byte mode) {
        this(name, email, head, eye, mouth);
        this.mode = mode;
    }

    public String toString() {
        return new StringBuffer().append(name).append("~").append(email).append("~").append(headIndex).append("~").append(eyeIndex).append("~").append(mouthIndex).append("~").append(mode).toString();
    }
}
