package lordenor;

import java.awt.Color;

/**
  * Sort key for a track row, ordered by the dialog's sort column.
  */
public final class TrackSortKey implements Comparable {
  int index;
  ChannelInfo channelInfo;
  boolean play;
  boolean transpose;
  boolean nnote;
  boolean show;
  boolean drum;
  int priority;
  int subPriority;
  Color color;
  String group;
  /**
   * Shared scratch arrays make compareTo unsafe to call from several threads at once.
   */
  private static float[] hsbA = new float[3];
  private static float[] hsbB = new float[3];

  @Override
  public final int compareTo(final Object obj){
    TrackSortKey other = (TrackSortKey) obj;
    int result = 0;
    // The order depends on static dialog state, so lists must be sorted again after sortColumn or
    // sortAscending changes.
    switch(FileOptionsDialog.sortColumn){
      case 1:
        result = channelInfo.channel - other.channelInfo.channel;
        break;
      case 2:
        result = channelInfo.getNoteCount() - other.channelInfo.getNoteCount();
        break;
      case 3:
        result = group.compareTo(other.group);
        break;
      case 4:
        result = compareBooleans(play,other.play);
        break;
      case 5:
        result = compareBooleans(nnote,other.nnote);
        break;
      case 6:
        result = compareBooleans(transpose,other.transpose);
        break;
      case 7:
        result = compareBooleans(show,other.show);
        break;
        case 8:
        result = compareBooleans(drum,other.drum);
        break;
      case 9:
        result = priority - other.priority;
        if(result == 0)
          result = subPriority - other.subPriority;
        break;
      case 10: //colors are compared by hue, then brightness, then saturation
        // Equal colors skip conversion and fall through to the index tie break.
        if(!color.equals(other.color)){
          Color.RGBtoHSB(color.getRed(),color.getGreen(),color.getBlue(),hsbA);
          Color.RGBtoHSB(other.color.getRed(),other.color.getGreen(),other.color.getBlue(),hsbB);
          float diff;
          diff = hsbA[0] - hsbB[0]; /*hue*/
          if(diff == 0)
            diff = (hsbA[2] - hsbB[2]); /*brightness*/
          if(diff == 0)
            diff = (hsbA[1] - hsbB[1]); /*saturation*/
          // A float difference is reduced to a sign, since casting small fractions to int would
          // give 0.
          if(diff != 0)
            result = (diff > 0) ? 1 : -1;
      }
      break;
    }
    if(result == 0)
      result = index - other.index;
    // Negating for descending order also reverses the index tie break.
    return(FileOptionsDialog.sortAscending) ? result : -result;
  }

  /**
    * Compares two booleans; false sorts before true.
    * @param a The first value.
    * @param b The second value.
    * @return 0 if equal, -1 if only the second is true, else 1.
    */
  private static int compareBooleans(final boolean a,final boolean b){
    if(a == b)
      return 0;
    // Example: (false, true) gives -1.
    return b ? -1 : 1;
  }

}
