// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.client.main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** The game window: shows each frame and hands mouse and keys to the client (GLFW key codes). */
final class ClientWindow extends JPanel {
    private final transient Minecraft mc;
    private transient volatile BufferedImage frame;
    private int button;
    private int lastX;
    private int lastY;

    ClientWindow(Minecraft mc, String title) {
        this.mc = mc;
        setPreferredSize(new Dimension(mc.getWindow().getWidth(), mc.getWindow().getHeight()));
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                // Right and middle become GLFW's 1 and 2; any other button, side buttons too,
                // counts as left (0).
                button = e.getButton() == MouseEvent.BUTTON3 ? 1 : e.getButton() == MouseEvent.BUTTON2 ? 2 : 0;
                lastX = e.getX();
                lastY = e.getY();
                MouseButtonEvent event = new MouseButtonEvent(e.getX(), e.getY(), button);
                boolean twice = e.getClickCount() > 1;
                mc.execute(() -> {
                    if (mc.screen != null) mc.screen.mouseClicked(event, twice);
                    else if (event.button() == 1) mc.useItem();
                });
            }

            @Override public void mouseReleased(MouseEvent e) {
                MouseButtonEvent event = new MouseButtonEvent(e.getX(), e.getY(), button);
                mc.execute(() -> {
                    if (mc.screen != null) mc.screen.mouseReleased(event);
                });
            }

            @Override public void mouseDragged(MouseEvent e) {
                MouseButtonEvent event = new MouseButtonEvent(e.getX(), e.getY(), button);
                double dx = e.getX() - lastX;
                double dy = e.getY() - lastY;
                lastX = e.getX();
                lastY = e.getY();
                mc.execute(() -> {
                    moved(event.x(), event.y());
                    if (mc.screen != null) mc.screen.mouseDragged(event, dx, dy);
                });
            }

            @Override public void mouseMoved(MouseEvent e) {
                mc.execute(() -> moved(e.getX(), e.getY()));
            }

            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                double amount = -e.getPreciseWheelRotation();
                mc.execute(() -> {
                    // AWT reports upward scrolling as negative, GLFW as positive, hence the minus;
                    // horizontal scroll is always 0.
                    if (mc.screen != null) mc.screen.mouseScrolled(e.getX(), e.getY(), 0, amount);
                });
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(java.awt.event.KeyEvent e) {
                // Modifiers are always 0 here, where GLFW reports Shift, Control and Alt bits.
                KeyEvent event = new KeyEvent(glfwKey(e), e.getKeyCode(), 0);
                mc.execute(() -> {
                    if (mc.screen != null) mc.screen.keyPressed(event);
                });
            }

            @Override public void keyTyped(java.awt.event.KeyEvent e) {
                char c = e.getKeyChar();
                if (Character.isISOControl(c)) return;
                mc.execute(() -> {
                    if (mc.screen != null) mc.screen.charTyped(new CharacterEvent(c));
                });
            }
        });
        SwingUtilities.invokeLater(() -> {
            JFrame window = new JFrame(title);
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            window.setResizable(false);
            window.add(this);
            window.pack();
            window.setVisible(true);
            requestFocusInWindow();
        });
    }

    private void moved(double x, double y) {
        mc.mouseX = (int) x;
        mc.mouseY = (int) y;
    }

    private static int glfwKey(java.awt.event.KeyEvent e) {
        // Other keys keep their AWT code, which matches GLFW for letters and digits but not, say,
        // for function keys.
        return switch (e.getKeyCode()) {
            case java.awt.event.KeyEvent.VK_ENTER -> e.getKeyLocation() == java.awt.event.KeyEvent.KEY_LOCATION_NUMPAD ? 335 : 257;
            case java.awt.event.KeyEvent.VK_ESCAPE -> 256;
            case java.awt.event.KeyEvent.VK_TAB -> 258;
            case java.awt.event.KeyEvent.VK_BACK_SPACE -> 259;
            case java.awt.event.KeyEvent.VK_DELETE -> 261;
            case java.awt.event.KeyEvent.VK_RIGHT -> 262;
            case java.awt.event.KeyEvent.VK_LEFT -> 263;
            case java.awt.event.KeyEvent.VK_DOWN -> 264;
            case java.awt.event.KeyEvent.VK_UP -> 265;
            default -> e.getKeyCode();
        };
    }

    /** On the render thread: draws the next frame, then shows it. */
    void showFrame() {
        frame = mc.renderFrame();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        BufferedImage f = frame;
        if (f != null) g.drawImage(f, 0, 0, null);
    }
}
