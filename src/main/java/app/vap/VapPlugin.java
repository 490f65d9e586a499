package app.vap;

import k.a.e.a.i_2;
import k.a.e.e.l_2;

import m.u.d.m_2;

/**
 * Keeps the channel, platform view registry, assets and texture registry from the engine binding.
 */
public final class VapPlugin implements k.a.d.b.j.a, k.a.d.b.j.c.a {
    public i_2 channel;
    public l_2 registry;
    public k.a.d.b.j.a.a_2 assets;
    public k.a.h.f_2 textures;

    @Override
    public void onReattachedToActivityForConfigChanges(k.a.d.b.j.c.c_2 binding) {
        m_2.f(binding, "binding");
        registerPlatformView();
    }

    @Override
    public void onAttachedToActivity(k.a.d.b.j.c.c_2 binding) {
        m_2.f(binding, "binding");
        registerPlatformView();
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onAttachedToEngine(k.a.d.b.j.a.b_2 flutterPluginBinding) {
        m_2.f(flutterPluginBinding, "flutterPluginBinding");
        i_2 methodChannel = new i_2(flutterPluginBinding.b(), "vap_plugin");
        this.channel = methodChannel;
        // methodChannel was just constructed, so this branch does not run here.
        if (methodChannel == null) {
            m_2.w("channel");
            methodChannel = null;
        }
        methodChannel.e(AndroidChannelHandler.INSTANCE);
        // CallFlutterBridge gets the same channel that the handler is set on.
        CallFlutterBridge.INSTANCE.setChannel(this.channel);
        l_2 platformViewRegistry = flutterPluginBinding.e();
        m_2.e(platformViewRegistry, "flutterPluginBinding.platformViewRegistry");
        this.registry = platformViewRegistry;
        k.a.h.f_2 textureRegistry = flutterPluginBinding.f();
        m_2.e(textureRegistry, "flutterPluginBinding.textureRegistry");
        this.textures = textureRegistry;
        k.a.d.b.j.a.a_2 flutterAssets = flutterPluginBinding.c();
        m_2.e(flutterAssets, "flutterPluginBinding.flutterAssets");
        this.assets = flutterAssets;
    }

    /**
     * Needs onAttachedToEngine to have run first, because registry and assets are only set there.
     */
    public final void registerPlatformView() {
        l_2 registry;
        k.a.d.b.j.a.a_2 assets;
        l_2 currentRegistry = this.registry;
        if (currentRegistry == null) {
            m_2.w("registry");
            registry = null;
        } else {
            registry = currentRegistry;
        }
        k.a.d.b.j.a.a_2 currentAssets = this.assets;
        if (currentAssets == null) {
            m_2.w("assets");
            assets = null;
        } else {
            assets = currentAssets;
        }
        registry.a("VAPView", new VapViewFactory(assets));
    }

    @Override
    public void onDetachedFromEngine(k.a.d.b.j.a.b_2 binding) {
        m_2.f(binding, "binding");
        i_2 methodChannel = this.channel;
        if (methodChannel == null) {
            m_2.w("channel");
            methodChannel = null;
        }
        // Undoes the e(AndroidChannelHandler.INSTANCE) call made in onAttachedToEngine, passing
        // null instead.
        methodChannel.e(null);
    }
}
