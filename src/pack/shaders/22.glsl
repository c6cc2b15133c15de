//glow
precision mediump float;
uniform sampler2D u_texture0;
uniform float u_time;
varying vec2 v_uv;
void main(){gl_FragColor=texture2D(u_texture0,v_uv)*(0.9+0.1*sin(u_time));}
