/*
 * Collects each message given to receiveMessage by appending it to this list, so messages can be
 * read back in arrival order.
 */
package altera.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.LinkedList;

public class MessageHoarder extends LinkedList<IMessage> implements IMessageLogger {
   private static final long serialVersionUID = 1L;

   public void receiveMessage(IMessage m) {
      this.add(m);
   }
}
