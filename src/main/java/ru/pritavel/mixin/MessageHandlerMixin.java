/*
 * Intercepts system and disguised chat messages on the client before the chat listener handles
 * them. Each message's plain text is recorded in BetterChat.STORE with an author and the current
 * scope, and its display is cancelled when the store reports it ignored.
 */
package ru.pritavel.mixin;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pritavel.BetterChat;
import ru.pritavel.client.BetterChatClient;

@Environment(EnvType.CLIENT)
@Mixin(ChatListener.class)
public class MessageHandlerMixin {

    /**
     * Runs at the start of the handler, so cancelling here stops the message before it is shown;
     * lines without a "<name>" prefix are labelled "system".
     */
    @Inject(method = "handleSystemMessage", at = @At("HEAD"), cancellable = true)
    private void betterchat$captureGame(Component message, boolean overlay, CallbackInfo ci) {
        capture(message, extractAuthor(message.getString(), "system"), ci);
    }

    @Inject(method = "handleDisguisedChatMessage", at = @At("HEAD"), cancellable = true)
    private void betterchat$captureProfileless(Component message, ChatType.Bound params, CallbackInfo ci) {
        capture(message, extractAuthor(message.getString(), "unknown"), ci);
    }

    private void betterchat$captureChat(PlayerChatMessage message, GameProfile sender, ChatType.Bound params, CallbackInfo ci) {
        capture(Component.literal(message.decoratedContent().getString()), sender.name(), ci);
    }

    /**
     * The message is stored before the ignore check, so ignored messages are still recorded while
     * hidden.
     */
    private static void capture(Component message, String author, CallbackInfo ci) {
        String raw = message.getString();
        BetterChat.STORE.add(raw, author, BetterChatClient.currentScope());
        if (BetterChat.STORE.isIgnored(raw, author)) {
            ci.cancel();
        }
    }

    // Takes the name from a "<name> text" line, otherwise uses the fallback.
    private static String extractAuthor(String s, String fallback) {
        // Needs '<' at index 0 and a '>' after it: "<Bob> hi" gives "Bob", while "<> hi" has end 1
        // and gives an empty name.
        int end = s.indexOf('>');
        if (end > 0 && s.startsWith("<")) return s.substring(1, end);
        return fallback;
    }
}
