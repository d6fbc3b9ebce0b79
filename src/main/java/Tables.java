interface Tables {
  int[] yOffsets    = {-25, 20, -20, 10};
  int[] levelScores = {50, 98, 150};
  int[] speedTable  = {70, 110, 80};
  int[] sizeTable   = {12, 27};
}
