/*
 * Singly linked node holding one value of a LimitedList.
 */
package lordenor;

final class ListNode {

  long value;
  ListNode next;
}
