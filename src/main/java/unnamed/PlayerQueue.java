/*
 * Passes Players from a producer to a consumer through a Vector that serves as both lock and
 * monitor. enqueue appends a player and wakes waiters once two are queued. take removes the
 * oldest, waiting up to a minute behind a loading screen when the queue is empty. closeAll closes
 * and removes every queued player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Player;

public class PlayerQueue
{

	public MainController controller;

	public Vector players;

	public void enqueue(Player player) throws PlayerException
	{
		synchronized (players)
		{
			if (players.contains(player))
			{
				throw new PlayerException("Element already in queue.");
			}

			players.addElement(player);
			// Waiters wake only when the count reaches exactly two, so a single new player does
			// not end a wait. The loading screen title is cleared at the same point.
			if (players.size() == 2)
			{
				players.notifyAll();
				controller.getLoadingScreen().setTitle(null);
			}
		}
	}

	public Player take() throws PlayerException
	{
		synchronized (players)
		{
			if (players.isEmpty())
			{
				controller.showLoading(controller.strings.translate("Prefetching"), true);

				try
				{
					players.wait(60000L);
				}
				catch (InterruptedException e)
				{
					throw new PlayerException(e.getMessage());
				}

				// After a timeout, or a wake-up from closeAll, a queue that is still empty is
				// reported as an error.
				if (players.isEmpty())
				{
					throw new PlayerException(controller.getStrings().translate("Queue_is_empty"));
				}
			}

			Object element = players.firstElement();
			players.removeElement(element);
			return (Player) element;
		}
	}

	public void closeAll()
	{
		synchronized (players)
		{
			while (!players.isEmpty())
			{
				Player p = (Player) players.firstElement();
				players.removeElement(p);
				p.close();
			}

			players.notifyAll();
		}
	}

	public PlayerQueue(MainController controller)
	{
		this.controller = controller;
		players = new Vector(3, 3);
	}
}
