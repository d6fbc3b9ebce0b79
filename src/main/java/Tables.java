/**
 * Declares four constant integer arrays, which are implicitly public static final as interface
 * fields.
 */
interface Tables {
  int[] menuButtonXOffsets    = {-25, 20, -20, 10};
  int[] starScores = {50, 98, 150};
  int[] speedTable  = {70, 110, 80};
  int[] bonusLevelStars   = {12, 27};
}
