/**
 * The game's random source: nextInt(n) returns 0 to n-1, as java.util.Random does on CLDC 1.1.
 */
class RandomSource extends java.util.Random {
}
