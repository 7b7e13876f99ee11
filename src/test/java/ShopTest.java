/*
 * Opens shops through a one-line script and checks buying and selling equipment and items with
 * simulated keys. A game is started once, and settle runs before each test. The shop is the game
 * screen's menuPanel in phase 6, and soft-right must return to phase 1 and end the script. Tests
 * share bags and money and run in no fixed order, so each sets money itself where it checks it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.newGame();
    }

    @Before
    public void settle() {
        Game.settle();
    }

    // the script's shop command: kind 0 equipment, 1 items; buy 1, sell 0
    private static ShopScreen open(String kind, String buy) {
        ChatScript script = new ChatScript();
        script.lines = new String[][] {{"商店", kind, buy, "1"}};
        GameCanvas.instance.gameScreen.eventManager.play(script);
        Game.frames(2);
        assertEquals(6, GameCanvas.instance.gameScreen.phase);
        return GameCanvas.instance.gameScreen.menuPanel;
    }

    private static String popup(ShopScreen shop) {
        Game.frames(1);
        StringBuffer text = new StringBuffer();
        // The popup's lines are joined so a phrase can be found even when wrapping has split it.
        for (int i = 0; i < shop.popup.lines.length; i++) {
            text.append(shop.popup.lines[i]);
        }
        return text.toString();
    }

    private static void leave() {
        Game.key(-7);
        assertEquals(1, GameCanvas.instance.gameScreen.phase);
        Game.frames(2);
        assertFalse(GameCanvas.instance.gameScreen.eventManager.running);
    }

    @Test
    public void buyingAPieceTakesItsPriceAndPutsItInItsBagUnlessMoneyIsShort() {
        GameData.money = 0;
        ShopScreen shop = open("0", "1");
        int stock = shop.equipList.length;
        EquipItem piece = shop.equipList[0];
        Game.key(-5);
        // With no money, the first piece is refused and the stock list keeps its length.
        assertTrue(popup(shop).indexOf("金钱不够") > 0);
        Game.key(-5);
        assertEquals(stock, shop.equipList.length);
        GameData.money = 5000;
        // inBag is the index the bought piece will take at the end of its slot's bag. The bag may
        // still be null before the first purchase.
        int inBag = GameData.equipBags[piece.slot] == null ? 0 : GameData.equipBags[piece.slot].length;
        Game.key(-5);
        assertTrue(popup(shop).indexOf(piece.name) > 0);
        Game.key(-5);
        // Buying takes buyPrice, appends that same object to the bag and removes it from the stock
        // list.
        assertEquals(5000 - piece.buyPrice, GameData.money);
        assertSame(piece, GameData.equipBags[piece.slot][inBag]);
        assertEquals(stock - 1, shop.equipList.length);
        leave();
    }

    @Test
    public void sellingAPieceGivesItsSellPrice() {
        GameData.money = 0;
        ShopScreen shop = open("0", "0");
        EquipItem piece = shop.sellEquipList[0];
        int inBag = GameData.equipBags[piece.slot].length;
        Game.key(-5);
        Game.key(-5);
        // Selling pays a quarter of the buy price by integer division. The bag loses one piece and
        // may become null when emptied.
        assertEquals(piece.buyPrice / 4, GameData.money);
        assertEquals(inBag - 1, GameData.equipBags[piece.slot] == null ? 0 : GameData.equipBags[piece.slot].length);
        leave();
    }

    @Test
    public void sellingItemsGivesAQuarterOfThePriceEach() {
        GameData.money = 0;
        // Item 55 is topped up to exactly two so the payout is fixed: two at price 40 sell for 2 ×
        // 10 = 20.
        GameData.addItem(55, 2 - GameData.itemCount(55));
        ShopScreen shop = open("1", "0");
        assertEquals(55, shop.sellItemIds[0]);
        Game.key(-5);
        // The quantity goes up one per press of -4. Three presses with two held must still sell
        // exactly the two.
        Game.key(-4);
        Game.key(-4);
        Game.key(-4);
        Game.key(-5);
        assertEquals(2 * (40 / 4), GameData.money);
        assertEquals(0, GameData.itemCount(55));
        leave();
    }

    @Test
    public void sellingAllOfTheLastItemLeavesTheCursorOnTheNewLast() {
        ShopScreen shop = open("1", "0");
        int last = shop.sellItemIds.length - 1;
        short next = shop.sellItemIds[last - 1];
        // The cursor moves down to the last entry, and all of that item is sold, one -4 press per
        // unit held. This removes the entry, so the list shrinks to `last` entries.
        for (int i = 0; i < last; i++) {
            Game.key(-2);
        }
        Game.key(-5);
        for (int i = GameData.itemCount(shop.sellItemIds[last]); i > 0; i--) {
            Game.key(-4);
        }
        Game.key(-5);
        assertEquals(last, shop.sellItemIds.length);
        int count = GameData.itemCount(next);
        // The cursor must now rest on the new last entry, so selling one unit takes one of `next`.
        Game.key(-5);
        Game.key(-4);
        Game.key(-5);
        assertEquals(count - 1, GameData.itemCount(next));
        leave();
    }

    @Test
    public void aKnownSkillBookCannotBeBoughtAndOtherItemsCan() {
        GameData.money = 1000;
        ShopScreen shop = open("1", "1");
        // Six steps down reach a skill book the new game already knows. Buying it is refused, the
        // money stays at 1000 and no item 1 appears.
        for (int i = 0; i < 6; i++) {
            Game.key(-2);
        }
        Game.key(-5);
        assertTrue(popup(shop).indexOf("已学会这项技能") > 0);
        Game.key(-5);
        assertEquals(1000, GameData.money);
        assertEquals(0, GameData.itemCount(1));
        // Two more steps reach another known book, which is refused the same way.
        Game.key(-2);
        Game.key(-2);
        Game.key(-5);
        assertTrue(popup(shop).indexOf("已学会这项技能") > 0);
        Game.key(-5);
        // One more step reaches item 8. A quantity of one costs 170, leaving 830.
        Game.key(-2);
        Game.key(-5);
        Game.key(-4);
        Game.key(-5);
        assertEquals(1000 - 170, GameData.money);
        assertEquals(1, GameData.itemCount(8));
        leave();
    }
}
